// Stand-in of the YouTrack host for the reports module: the gap REST entity, its copy helpers and its security filter.
package jetbrains.gap.resource

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible as reflectAccessible

/**
 * An object of the REST model. One made from a request body is detached: its delegates read [sentValues],
 * the values the body sent by property name, and [provides] tells whether a key was sent.
 * Other objects that are not over a stored entity keep their delegate values in [sentValues] too.
 */
abstract class Entity {
    internal val sentValues = HashMap<String, Any?>()
    internal var isDetached = false

    open val id: String? get() = sentValues["id"] as String?

    open fun updateFrom(that: Entity) {}

    protected open fun isAccessible(): Boolean = true

    open fun canUpdate(): Boolean = true

    open fun canAccess(): Boolean = isAccessible()

    infix fun provides(property: KProperty<*>): Boolean = !isDetached || sentValues.containsKey(property.name)

    internal fun accessible() = isAccessible()
}

/** Marks classes that are serialized as nested objects of their owner (and are sub-resources of it). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SecondarySerializer

/** Which entities a resource lets through. */
fun interface SecurityFilter {
    fun accept(entity: Entity): Boolean
}

val defaultSecurityFilter = SecurityFilter { it.accessible() }

/** The value [that] has for the property of this name (for bound property references). */
@Suppress("UNCHECKED_CAST")
internal fun <V> Entity.valueOf(property: KProperty<*>): V {
    val member = this::class.memberProperties.first { it.name == property.name } as KProperty1<Entity, V>
    member.reflectAccessible = true
    return member.get(this)
}

/** Copies the property from [that] when [that] provides it. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity> T.apply(that: Entity, property: KMutableProperty1<T, *>) {
    if (that.provides(property)) (property as KMutableProperty1<T, Any?>).set(this, property.get(that as T))
}

fun <V> Entity.apply(that: Entity, property: KMutableProperty0<V>) {
    if (that.provides(property)) property.set(that.valueOf(property))
}

/** Sets the property to [value] of [that] when [that] provides it. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity, V> T.apply(that: Entity, property: KMutableProperty1<T, V>, value: (T) -> V) {
    if (that.provides(property)) property.set(this, value(that as T))
}

@Suppress("UNCHECKED_CAST")
fun <T : Entity, V> T.applyCollection(that: Entity, property: KMutableProperty1<T, Collection<V>>, value: (T) -> Collection<V>) {
    if (that.provides(property)) property.set(this, value(that as T))
}

/** Updates the nested object of this entity from the one [that] sent. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity, E : Entity> T.update(that: Entity, property: KProperty1<T, E?>) {
    if (!that.provides(property)) return
    val sent = property.get(that as T) ?: return
    (property.get(this) ?: throw IllegalStateException("${property.name} is not set")).updateFrom(sent)
}
