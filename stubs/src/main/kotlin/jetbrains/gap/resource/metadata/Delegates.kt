// Stand-in of the YouTrack host for the reports module: gap metadata delegates (stored, computed, nested and wrapped).
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.jvmErasure

/** What a delegate tells about its property: the stored name, for links the sub-resource factory. */
open class MetaData(val name: String? = null)

class LinkMetaData(name: String? = null, val childResource: Any? = null) : MetaData(name)

fun simple() = MetaData()

/** A property delegate of a gap entity; [name] is the stored name (the property's unless set by [by]). */
abstract class Delegate<R, V>(metaData: MetaData? = null) {
    private var dbName: String? = metaData?.name

    fun name(property: KProperty<*>): String = dbName ?: property.name

    open fun by(name: String): Delegate<R, V> {
        dbName = name
        return this
    }

    abstract operator fun getValue(thisRef: R, property: KProperty<*>): V

    open operator fun setValue(thisRef: R, property: KProperty<*>, value: V): Unit =
            throw UnsupportedOperationException("${property.name} is read-only")
}

abstract class PropertyDelegate<R, V>(metaData: MetaData = simple()) : Delegate<R, V>(metaData)

abstract class LinkDelegate<R, V>(val metaData: LinkMetaData) : Delegate<R, V?>(metaData)

/** Base of the REST data objects that are not stored entities. */
abstract class DelegateProvider<T> : Entity()

/** The value a detached or unstored entity holds for the property, or the type's empty value. */
internal fun heldValue(thisRef: Entity, property: KProperty<*>): Any? =
        if (thisRef.sentValues.containsKey(property.name)) thisRef.sentValues[property.name] else emptyValueOf(property)

internal fun emptyValueOf(property: KProperty<*>): Any? {
    if (property.returnType.isMarkedNullable) return null
    return when (property.returnType.jvmErasure) {
        Boolean::class -> false
        Int::class -> 0
        Long::class -> 0L
        Double::class -> 0.0
        Float::class -> 0f
        String::class -> ""
        Collection::class, List::class, Iterable::class -> emptyList<Any>()
        Set::class -> emptySet<Any>()
        else -> null
    }
}

internal val Any?.detached: Boolean get() = this is Entity && isDetached

/**
 * A property over a stored entity's property of the same (or [by]) name; on other entities over their held values.
 */
@Suppress("UNCHECKED_CAST")
open class StoredPropertyDelegate<V>(private val read: (Any?) -> Any? = { it }) : Delegate<Entity, V>() {
    override fun getValue(thisRef: Entity, property: KProperty<*>): V {
        val stored = (thisRef as? DatabaseEntity)?.gapStoredEntity ?: return heldValue(thisRef, property) as V
        return (stored.getProperty(name(property))?.let(read) ?: emptyValueOf(property)) as V
    }

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: V) {
        val stored = (thisRef as? DatabaseEntity)?.gapStoredEntity
        when {
            stored == null -> thisRef.sentValues[property.name] = value
            value == null -> stored.deleteProperty(name(property))
            else -> stored.setProperty(name(property), value as Comparable<*>)
        }
    }
}

fun string() = StoredPropertyDelegate<String?>()
fun long() = StoredPropertyDelegate<Long>({ (it as Number).toLong() })
fun integer() = StoredPropertyDelegate<Int>({ (it as Number).toInt() })
fun boolean() = StoredPropertyDelegate<Boolean>()

/**
 * Wraps the delegate that [init] makes: a detached entity reads and writes the values its request sent,
 * any other the wrapped delegate.
 */
@Suppress("UNCHECKED_CAST")
open class WrappingDelegate<V>(private val init: () -> Delegate<*, *>) : Delegate<Any?, V>() {
    private var dbName: String? = null
    private val inner: Delegate<Any?, Any?> by lazy { (init() as Delegate<Any?, Any?>).also { d -> dbName?.let { d.by(it) } } }

    override fun by(name: String): Delegate<Any?, V> {
        dbName = name
        return this
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): V =
            if (thisRef.detached) heldValue(thisRef as Entity, property) as V else inner.getValue(thisRef, property) as V

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        if (thisRef.detached) (thisRef as Entity).sentValues[property.name] = value else inner.setValue(thisRef, property, value)
    }
}

fun <V> delegate(init: () -> Delegate<*, out V?>): Delegate<Any?, V> = WrappingDelegate(init)

/** As [delegate]; where the wrapped delegate has no value (it throws its field error), reads null. */
fun <V> nullableDelegate(init: () -> Delegate<*, out V?>): Delegate<Any?, V?> = object : WrappingDelegate<V?>(init) {
    override fun getValue(thisRef: Any?, property: KProperty<*>): V? =
            try { super.getValue(thisRef, property) } catch (e: LocalizedFieldException) { null }
}

/** A nested object of its owner (made once per owner); a detached owner holds the nested object its request sent. */
@Suppress("UNCHECKED_CAST")
fun <V : Entity> editableDelegate(init: () -> V): Delegate<Any?, V> = object : Delegate<Any?, V>() {
    private val value by lazy(init)
    override fun getValue(thisRef: Any?, property: KProperty<*>): V =
            if (thisRef.detached) (thisRef as Entity).sentValues[property.name] as V else value
}

/** A computed value; a detached entity gives what its request sent, if anything. */
@Suppress("UNCHECKED_CAST")
fun <V> readOnlyDelegate(init: () -> V): Delegate<Any?, V> = object : Delegate<Any?, V>() {
    override fun getValue(thisRef: Any?, property: KProperty<*>): V =
            if (thisRef.detached) (thisRef as Entity).sentValues[property.name] as V else init()
}
