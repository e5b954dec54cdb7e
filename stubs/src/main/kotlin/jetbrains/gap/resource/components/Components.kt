// Stand-in of the YouTrack host for the reports module: gap resource parts (getters, replacers).
package jetbrains.gap.resource.components

import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

/**
 * A sub-resource that answers GET with what [doGet] gives. One with JAX-RS methods of its own (paths, other media types)
 * is served as it is, and its `doGet` takes the GET of this interface; others are served by [EntityGetterResource].
 */
interface EntityGetter<T> {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun doGet(): T
}

/** Whether the class declares JAX-RS resource methods or locators of its own. */
fun hasOwnResourceMethods(clazz: Class<*>): Boolean = clazz.methods.any { m ->
    m.declaringClass != EntityGetter::class.java && m.annotations.any { it.annotationClass.java.getAnnotation(javax.ws.rs.HttpMethod::class.java) != null || it is javax.ws.rs.Path }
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
