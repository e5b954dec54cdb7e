// Stand-in of the YouTrack host for the reports module: gap link delegates between stored entities.
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.heldValue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlin.reflect.KProperty

/** A link to one entity, read as the gap class [clazz]; unstored entities hold the value. */
@Suppress("UNCHECKED_CAST")
open class DirectedLink<T : DatabaseEntity>(private val clazz: Class<T>) : Delegate<DatabaseEntity, T?>() {
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): T? {
        val stored = thisRef.storedEntity ?: return heldValue(thisRef, property) as T?
        return stored.getLink(name(property))?.let { XodusDatabase.wrap(clazz, it) }
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: T?) {
        val stored = thisRef.storedEntity ?: return run { thisRef.values[property.name] = value }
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
        if (thisRef.storedEntity == null) return heldValue(thisRef, property) as Collection<T>
        return collection(thisRef as S, name(property), clazz)
    }

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: Collection<T>) {
        val stored = thisRef.storedEntity ?: return run { thisRef.values[property.name] = value }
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
