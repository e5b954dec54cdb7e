// Stand-in of the YouTrack host for the reports module: store names of properties and the changes of the running transaction.
package kotlinx.dnq.util

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

private fun KProperty1<*, *>.ownerClass(): Class<*>? =
        ((this as? kotlin.jvm.internal.CallableReference)?.owner as? kotlin.jvm.internal.ClassBasedDeclarationContainer)?.jClass

/** The name under which the store keeps this property: the delegate's dbName, else the property's name. */
fun KProperty1<*, *>.getDBName(): String = ownerClass()?.let { XdModel.metaOf(it, name)?.dbName } ?: name

fun KProperty1<*, *>.getDBName(entityType: XdEntityType<*>): String = XdModel.metaOf(entityType.entityClass, name)?.dbName ?: name

val KProperty1<*, *>.dbName: String get() = getDBName()

val <T : XdEntity> KClass<T>.entityType: XdEntityType<T>
    @JvmName("entityTypeProperty") @Suppress("UNCHECKED_CAST") get() = XdModel.typeOf(java) as XdEntityType<T>

fun <T : XdEntity> KClass<T>.getEntityType(): XdEntityType<T> = entityType

private val XdEntity.live: Entity get() = entity.oldOf ?: entity

fun XdEntity.hasChanges(): Boolean = MemoryStore.currentTransaction?.hasChanges(live) ?: false

fun XdEntity.hasChanges(name: String): Boolean = MemoryStore.currentTransaction?.hasChanges(live, name) ?: false

infix fun <R : XdEntity> R.hasChanges(property: KProperty1<R, *>): Boolean = hasChanges(property.getDBName())

@Suppress("UNCHECKED_CAST")
fun <R : XdEntity, V> R.getOldValue(property: KProperty1<R, V>): V? {
    val t = MemoryStore.currentTransaction ?: return property.get(this)
    val name = property.getDBName()
    return if (XdModel.linkMeta(live.type, name) != null) t.oldLinks(live, name).firstOrNull()?.toXd<XdEntity>() as V?
    else t.oldProperty(live, name) as V?
}

fun XdEntity.getOldPrimitiveValue(name: String): Any? = MemoryStore.currentTransaction?.oldProperty(live, name) ?: live.getProperty(name)

fun <R : XdEntity, T : XdEntity> R.getAddedLinks(property: KProperty1<R, XdMutableQuery<T>>): XdQuery<T> {
    val added = MemoryStore.currentTransaction?.addedLinks(live, property.getDBName()).orEmpty()
    return XdQueryImpl(XdModel.typeOfProperty(property)) { added.asSequence() }
}

fun <R : XdEntity, T : XdEntity> R.getRemovedLinks(property: KProperty1<R, XdMutableQuery<T>>): XdQuery<T> {
    val removed = MemoryStore.currentTransaction?.removedLinks(live, property.getDBName()).orEmpty()
    return XdQueryImpl(XdModel.typeOfProperty(property)) { removed.asSequence() }
}

fun XdEntity.getAddedLinks(name: String): List<Entity> = MemoryStore.currentTransaction?.addedLinks(live, name).orEmpty()

fun XdEntity.getRemovedLinks(name: String): List<Entity> = MemoryStore.currentTransaction?.removedLinks(live, name).orEmpty()

/** Reads a property that may be unset even where its type says it is required. */
fun <R : XdEntity, V> R.getSafe(property: KProperty1<R, V>): V? = try {
    property.get(this)
} catch (e: IllegalStateException) {
    null
}

fun <T : XdEntity> XdEntityType<T>.findById(id: String): T = findById(id)
