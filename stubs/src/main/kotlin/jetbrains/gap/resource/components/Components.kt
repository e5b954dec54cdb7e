// Stand-in of the YouTrack host for the reports module: gap resource parts (getters, replacers).
package jetbrains.gap.resource.components

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

/** A sub-resource that answers GET with what [doGet] gives. */
interface EntityGetter<T> {
    fun doGet(): T
}

/** Serves an [EntityGetter] (JAX-RS reads the annotations of this class, not of the interface). */
class EntityGetterResource(private val getter: EntityGetter<*>) {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): Any? = getter.doGet()
}

/** A sequence resource whose whole content a PUT replaces. */
interface SequenceReplacer<T> {
    fun assertReplaceAccess() {}
    fun doSet(newValue: List<T>): Sequence<T>
}
