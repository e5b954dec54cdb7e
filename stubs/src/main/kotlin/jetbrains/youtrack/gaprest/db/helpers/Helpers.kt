// Stand-in of the YouTrack host for the reports module: gap link delegates between stored entities.
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.heldValue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.save
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** A link to one entity, read as the gap class [clazz]; unstored entities hold the value. */
@Suppress("UNCHECKED_CAST")
open class DirectedLink<T : DatabaseEntity>(private val clazz: Class<T>) : Delegate<DatabaseEntity, T?>() {
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): T? {
        val stored = thisRef.gapStoredEntity ?: return heldValue(thisRef, property) as T?
        return stored.getLink(name(property))?.let { XodusDatabase.wrap(clazz, it) }
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: T?) {
        val stored = thisRef.gapStoredEntity ?: return run { thisRef.sentValues[property.name] = value }
        stored.setLink(name(property), value?.entity)
    }
}

/** Links to many entities, read as gap objects; setting replaces the linked set. */
@Suppress("UNCHECKED_CAST")
open class DirectedManyLink<S : DatabaseEntity, T : DatabaseEntity>(
        private val clazz: Class<T>,
        private val collection: (S, String, Class<T>) -> LinkDatabaseEntities<*, T> = { s, n, c -> LinkDatabaseEntities(s, n, c) }
) : Delegate<DatabaseEntity, Collection<T>>() {
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): Collection<T> {
        if (thisRef.gapStoredEntity == null) return heldValue(thisRef, property) as Collection<T>
        return collection(thisRef as S, name(property), clazz)
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: Collection<T>) {
        val stored = thisRef.gapStoredEntity ?: return run { thisRef.sentValues[property.name] = value }
        val name = name(property)
        val wanted = value.map { it.entity }
        stored.getLinks(name).filter { it !in wanted }.forEach { stored.deleteLink(name, it) }
        val links = collection(thisRef as S, name, clazz)
        value.filter { it.entity !in stored.getLinks(name) }.let { if (it.isNotEmpty()) links.addAll(it) }
    }
}

fun <T : DatabaseEntity> DatabaseEntity.directed(clazz: Class<T>) = DirectedLink(clazz)

inline fun <reified T : DatabaseEntity> DatabaseEntity.directed() = directed(T::class.java)

fun <T : DatabaseEntity> DatabaseEntity.directed_enum(clazz: Class<T>) = DirectedLink(clazz)

inline fun <reified T : DatabaseEntity> DatabaseEntity.directed_enum() = directed_enum(T::class.java)

fun <T : DatabaseEntity> DatabaseEntity.directed_many(clazz: Class<T>) = DirectedManyLink<DatabaseEntity, T>(clazz)

inline fun <reified T : DatabaseEntity> DatabaseEntity.directed_many() = directed_many(T::class.java)

/** Links to many entities kept by the collection that [collection] makes (e.g. in a stored order). */
fun <S : DatabaseEntity, T : DatabaseEntity> S.directed_collection(
        clazz: Class<T>, collection: (S, String, Class<T>) -> LinkDatabaseEntities<*, T>) = DirectedManyLink(clazz, collection)

/** The stored entity as the gap class [T]. */
inline fun <reified T : DatabaseEntity> Entity?.kt(): T? = this?.let { XodusDatabase.wrap(T::class.java, it) }

/** The link's opposite on the target, as the entity model declares it (or [fallback]). */
internal fun oppositeOf(source: Entity, name: String, fallback: String?): String? =
        kotlinx.dnq.XdModel.linkMeta(source.type, name)?.oppositeDbName ?: fallback

/** Links [target] (stored first if detached) under [name] with its opposite link back; a replaced child is deleted. */
internal fun <T : DatabaseEntity> linkTo(source: Entity, name: String, target: T?, child: Boolean, opposite: String?): T? {
    val stored = target?.let { if (it.gapStoredEntity == null) it.save() else it }
    val old = source.getLink(name)
    if (old != null && old != stored?.entity) {
        source.deleteLink(name, old)
        opposite?.let { old.deleteLink(it, source) }
        if (child) old.delete()
    }
    stored?.let { s ->
        source.setLink(name, s.entity)
        opposite?.let { s.entity.setLink(it, source) }
    }
    return stored
}

/** A link to the child entity (deleted when replaced); its parent link is set too. */
@Suppress("UNCHECKED_CAST")
open class ChildWrapper<P, C : DatabaseEntity>(private val clazz: Class<C>, private val parentProperty: KProperty1<C, P?>?) : Delegate<P, C?>() {
    fun getRawValue(property: KProperty<*>, thisRef: P): Entity? = (thisRef as DatabaseEntity).entity.getLink(name(property))

    override fun getValue(thisRef: P, property: KProperty<*>): C? {
        if ((thisRef as DatabaseEntity).gapStoredEntity == null) return heldValue(thisRef, property) as C?
        return getRawValue(property, thisRef)?.let { XodusDatabase.wrap(clazz, it) }
    }

    override fun setValue(thisRef: P, property: KProperty<*>, value: C?) {
        val owner = thisRef as DatabaseEntity
        val stored = owner.gapStoredEntity ?: return run { owner.sentValues[property.name] = value }
        linkTo(stored, name(property), value, child = true, opposite = oppositeOf(stored, name(property), parentProperty?.name))
    }
}

fun <P, C : DatabaseEntity> child_wrapper(clazz: Class<C>, parentProperty: KProperty1<*, *>): Delegate<P, C?> =
        @Suppress("UNCHECKED_CAST") ChildWrapper(clazz, parentProperty as KProperty1<C, P?>)

/** The parent (or the one side of a one-to-many link) of this entity, read as the gap class [clazz]. */
open class ParentLink<P : DatabaseEntity>(clazz: Class<P>) : DirectedLink<P>(clazz)

/** The parent; [link] names the link (the parent's child property, or the child's parent property). */
fun <P : DatabaseEntity> parent_wrapper(clazz: Class<P>, link: KProperty1<*, *>) = ParentLink(clazz)

inline fun <reified P : DatabaseEntity> parent(link: Any) = ParentLink(P::class.java)

inline fun <reified P : DatabaseEntity> parent_many(link: KProperty1<*, *>) = ParentLink(P::class.java)

/** The one side of a one-to-many link: the target keeps this entity in its links named [opposite]. */
class BidirFromManyWrapper<P : DatabaseEntity>(clazz: Class<P>, private val opposite: String, metaData: jetbrains.gap.resource.metadata.LinkMetaData) : ParentLink<P>(clazz) {
    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: P?) {
        val stored = thisRef.gapStoredEntity ?: return super.setValue(thisRef, property, value)
        stored.getLink(name(property))?.deleteLink(opposite, stored)
        super.setValue(thisRef, property, value)
        value?.entity?.addLink(opposite, stored)
    }
}

/** A one-to-one link whose target links back by [opposite]. */
@Suppress("UNCHECKED_CAST")
class BidirLink<T : DatabaseEntity>(private val clazz: Class<T>, private val opposite: String) : Delegate<DatabaseEntity, T?>() {
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): T? {
        val stored = thisRef.gapStoredEntity ?: return heldValue(thisRef, property) as T?
        return stored.getLink(name(property))?.let { XodusDatabase.wrap(clazz, it) }
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: T?) {
        val stored = thisRef.gapStoredEntity ?: return run { thisRef.sentValues[property.name] = value }
        linkTo(stored, name(property), value, child = false, opposite = oppositeOf(stored, name(property), opposite))
    }
}

inline fun <reified T : DatabaseEntity> DatabaseEntity.bidir(opposite: KProperty1<T, *>) = BidirLink(T::class.java, opposite.name)

/** Many entities that link back by [opposite]; with [children] those removed from the set are deleted. */
@Suppress("UNCHECKED_CAST")
class BidirManyLink<T : DatabaseEntity>(private val clazz: Class<T>, private val opposite: String, private val children: Boolean) :
        Delegate<DatabaseEntity, Collection<T>>() {
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): Collection<T> {
        val stored = thisRef.gapStoredEntity ?: return heldValue(thisRef, property) as Collection<T>
        return LinkDatabaseEntities(thisRef, name(property), clazz)
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: Collection<T>) {
        val stored = thisRef.gapStoredEntity ?: return run { thisRef.sentValues[property.name] = value }
        val name = name(property)
        val back = oppositeOf(stored, name, opposite)
        val wanted = value.map { if (it.gapStoredEntity == null) it.save() else it }
        stored.getLinks(name).filter { e -> wanted.none { it.entity == e } }.forEach {
            stored.deleteLink(name, it)
            back?.let { b -> it.deleteLink(b, stored) }
            if (children) it.delete()
        }
        wanted.filter { it.entity !in stored.getLinks(name) }.forEach {
            stored.addLink(name, it.entity)
            back?.let { b -> it.entity.setLink(b, stored) }
        }
    }
}

fun <T : DatabaseEntity> DatabaseEntity.bidir_many(clazz: Class<T>, opposite: KProperty1<T, *>) = BidirManyLink(clazz, opposite.name, children = false)

fun <T : DatabaseEntity> DatabaseEntity.child_many(clazz: Class<T>, opposite: KProperty1<T, *>) = BidirManyLink(clazz, opposite.name, children = true)
