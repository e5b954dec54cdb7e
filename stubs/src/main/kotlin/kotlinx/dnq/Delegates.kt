// Stand-in of the YouTrack host for the reports module: the property and link delegates of entities.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdMutableQueryImpl
import kotlinx.dnq.util.getDBName
import java.io.InputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.jvmErasure

/** A delegate that learns its property's name when the entity is made, and tells the store about it. */
abstract class XdDelegate<R, V>(private val dbNameOrNull: String?) : ReadWriteProperty<R, V> {
    lateinit var dbName: String

    operator fun provideDelegate(thisRef: R?, property: KProperty<*>): XdDelegate<R, V> {
        dbName = dbNameOrNull ?: property.name
        if (thisRef == null) {
            val receiver = (property as? KProperty1<*, *>)?.let { runCatching { it.parameters.first().type.jvmErasure.java }.getOrNull() }
            if (receiver != null) XdModel.registerExtension(receiver, meta(property.name))
        } else {
            PropertyMeta.offer { meta(property.name) }
        }
        return this
    }

    abstract fun meta(name: String): PropertyMeta

    protected val R.e: Entity get() = (this as XdEntity).entity
}

class XdPropertyDelegate<R, V>(dbName: String?, private val required: Boolean, private val default: V,
                               private val read: (Any?) -> V = { @Suppress("UNCHECKED_CAST") (it as V) }) : XdDelegate<R, V>(dbName) {
    override fun meta(name: String) = PropertyMeta(name, dbName, isLink = false, required = required)

    override fun getValue(thisRef: R, property: KProperty<*>): V = thisRef.e.getProperty(dbName)?.let(read) ?: default

    override fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        if (value == null) thisRef.e.deleteProperty(dbName) else thisRef.e.setProperty(dbName, value as Comparable<*>)
    }
}

class XdBlobDelegate<R>(dbName: String?) : XdDelegate<R, InputStream?>(dbName) {
    override fun meta(name: String) = PropertyMeta(name, dbName, isLink = false)
    override fun getValue(thisRef: R, property: KProperty<*>) = thisRef.e.getBlob(dbName)
    override fun setValue(thisRef: R, property: KProperty<*>, value: InputStream?) {
        if (value == null) thisRef.e.deleteBlob(dbName) else thisRef.e.setBlob(dbName, value)
    }
}

/** Keeps the opposite link of [target] in step when [source] links to it ([link] true) or unlinks it. */
internal fun syncOpposite(source: Entity, name: String, target: Entity, opposite: KProperty1<*, *>?, oppositeMany: Boolean, link: Boolean) {
    if (opposite == null) return
    val oppositeName = opposite.getDBName()
    if (!link) {
        target.deleteLink(oppositeName, source)
        return
    }
    if (!oppositeMany) target.getLink(oppositeName)?.takeIf { it != source }?.let { previous ->
        previous.deleteLink(name, target)
        target.deleteLink(oppositeName, previous)
    }
    target.addLink(oppositeName, source)
}

/** A link to one entity; [required] links must be set at flush. */
open class XdToOneLink<R, T : XdEntity?>(dbName: String?, private val required: Boolean,
                                         private val onDelete: OnDeletePolicy, private val onTargetDelete: OnDeletePolicy,
                                         private val isChild: Boolean = false, private val isParent: Boolean = false,
                                         private val opposite: KProperty1<*, *>? = null, private val oppositeMany: Boolean = false) : XdDelegate<R, T>(dbName) {
    override fun meta(name: String) = PropertyMeta(name, dbName, isLink = true, required = required, onDelete = onDelete,
            onTargetDelete = onTargetDelete, isChild = isChild, isParent = isParent, opposite = opposite?.let { { it.getDBName() } })

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        val target = thisRef.e.getLink(dbName)?.toXd<XdEntity>()
        if (target == null && required && thisRef.e.oldOf == null && !thisRef.e.isRemoved) {
            throw IllegalStateException("Required link ${thisRef.e.type}.${property.name} is not set")
        }
        return target as T
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        val e = thisRef.e
        val old = e.getLink(dbName)
        if (old == value?.entity) return
        old?.let { syncOpposite(e, dbName, it, opposite, oppositeMany, link = false) }
        e.setLink(dbName, value?.entity)
        value?.entity?.let { syncOpposite(e, dbName, it, opposite, oppositeMany, link = true) }
    }
}

/** A link to many entities, read and changed as a query. */
class XdToManyLink<R, T : XdEntity>(private val entityType: () -> XdEntityType<T>, dbName: String?, private val required: Boolean,
                                    private val onDelete: OnDeletePolicy, private val onTargetDelete: OnDeletePolicy,
                                    private val isChild: Boolean = false, private val opposite: KProperty1<*, *>? = null,
                                    private val oppositeMany: Boolean = false) : XdDelegate<R, XdMutableQuery<T>>(dbName) {
    override fun meta(name: String) = PropertyMeta(name, dbName, isLink = true, required = required, many = true, onDelete = onDelete,
            onTargetDelete = onTargetDelete, isChild = isChild, opposite = opposite?.let { { it.getDBName() } })

    override fun getValue(thisRef: R, property: KProperty<*>): XdMutableQuery<T> =
            XdMutableQueryImpl(entityType(), thisRef.e, dbName) { target, link -> syncOpposite(thisRef.e, dbName, target, opposite, oppositeMany, link) }

    override fun setValue(thisRef: R, property: KProperty<*>, value: XdMutableQuery<T>) = throw UnsupportedOperationException()
}

/**
 * The trimmed argument is ignored in this stub, unlike Xodus-DNQ, which trims the string before
 * storing it.
 */
fun <R : XdEntity> xdStringProp(dbName: String? = null, trimmed: Boolean = false) = XdPropertyDelegate<R, String?>(dbName, false, null)
/**
 * The unique and trimmed arguments are ignored in this stub, and an unset value reads as an empty
 * string. Xodus-DNQ checks uniqueness at flush, trims on set, and throws
 * RequiredPropertyUndefinedException when an unset required property is read.
 */
fun <R : XdEntity> xdRequiredStringProp(dbName: String? = null, unique: Boolean = false, trimmed: Boolean = false) = XdPropertyDelegate<R, String>(dbName, true, "")
fun <R : XdEntity> xdBooleanProp(dbName: String? = null) = XdPropertyDelegate<R, Boolean>(dbName, false, false)
fun <R : XdEntity> xdIntProp(dbName: String? = null) = XdPropertyDelegate<R, Int>(dbName, false, 0)
fun <R : XdEntity> xdNullableIntProp(dbName: String? = null) = XdPropertyDelegate<R, Int?>(dbName, false, null)
fun <R : XdEntity> xdLongProp(dbName: String? = null) = XdPropertyDelegate<R, Long>(dbName, false, 0L)
fun <R : XdEntity> xdNullableLongProp(dbName: String? = null) = XdPropertyDelegate<R, Long?>(dbName, false, null)
/**
 * An unset value reads as 0 in this stub, while Xodus-DNQ throws
 * RequiredPropertyUndefinedException when an unset required property is read.
 */
fun <R : XdEntity> xdRequiredLongProp(dbName: String? = null) = XdPropertyDelegate<R, Long>(dbName, true, 0L)
fun <R : XdEntity> xdBlobProp(dbName: String? = null) = XdBlobDelegate<R>(dbName)

/**
 * The entityType argument is not used in this stub, because a target is wrapped by the type it was
 * stored with. Xodus-DNQ uses this argument as the link's target type in its model.
 */
fun <R : XdEntity, T : XdEntity> xdLink0_1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToOneLink<R, T?>(dbPropertyName, false, onDelete, onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                         onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToOneLink<R, T>(dbPropertyName, true, onDelete, onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink0_N(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToManyLink<R, T>({ entityType }, dbPropertyName, false, onDelete, onTargetDelete)

/** Links with an opposite link on the target, kept in step with it. */
@JvmName("xdLink0_1_opposite_single")
fun <R : XdEntity, T : XdEntity> xdLink0_1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToOneLink<R, T?>(dbPropertyName, false, onDelete, onTargetDelete, opposite = oppositeLink)

@JvmName("xdLink0_N_opposite_single")
fun <R : XdEntity, T : XdEntity> xdLink0_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToManyLink<R, T>({ entityTypeOf(oppositeLink) }, dbPropertyName, false, onDelete, onTargetDelete, opposite = oppositeLink)

@JvmName("xdLink0_N_opposite_multi")
fun <R : XdEntity, T : XdEntity> xdLink0_N(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToManyLink<R, T>({ entityTypeOf(oppositeLink) }, dbPropertyName, false, onDelete, onTargetDelete, opposite = oppositeLink, oppositeMany = true)

@JvmName("xdLink1_opposite_single")
fun <R : XdEntity, T : XdEntity> xdLink1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                         onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToOneLink<R, T>(dbPropertyName, true, onDelete, onTargetDelete, opposite = oppositeLink)

@JvmName("xdLink0_1_opposite_multi")
fun <R : XdEntity, T : XdEntity> xdLink0_1(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToOneLink<R, T?>(dbPropertyName, false, onDelete, onTargetDelete, opposite = oppositeLink, oppositeMany = true)

@JvmName("xdLink1_opposite_multi")
fun <R : XdEntity, T : XdEntity> xdLink1(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                         onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL) =
        XdToOneLink<R, T>(dbPropertyName, true, onDelete, onTargetDelete, opposite = oppositeLink, oppositeMany = true)

/** Aggregation: children go with their parent. */
fun <R : XdEntity, T : XdEntity> xdChild0_1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null) =
        XdToOneLink<R, T?>(dbPropertyName, false, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, isChild = true, opposite = oppositeLink)

fun <R : XdEntity, T : XdEntity> xdChild1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null) =
        XdToOneLink<R, T>(dbPropertyName, true, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, isChild = true, opposite = oppositeLink)

fun <R : XdEntity, T : XdEntity> xdChildren0_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null) =
        XdToManyLink<R, T>({ entityTypeOf(oppositeLink) }, dbPropertyName, false, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, isChild = true, opposite = oppositeLink)

fun <R : XdEntity, T : XdEntity> xdParent(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null) =
        XdToOneLink<R, T>(dbPropertyName, true, OnDeletePolicy.FAIL, OnDeletePolicy.CASCADE, isParent = true, opposite = oppositeLink)

@JvmName("xdMultiParent")
fun <R : XdEntity, T : XdEntity> xdParent(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null) =
        XdToOneLink<R, T>(dbPropertyName, true, OnDeletePolicy.FAIL, OnDeletePolicy.CASCADE, isParent = true, opposite = oppositeLink, oppositeMany = true)


@Suppress("UNCHECKED_CAST")
internal fun <T : XdEntity> entityTypeOf(property: KProperty1<T, *>): XdEntityType<T> {
    val owner = ((property as kotlin.jvm.internal.CallableReference).owner as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
    return XdModel.typeOf(owner) as XdEntityType<T>
}
