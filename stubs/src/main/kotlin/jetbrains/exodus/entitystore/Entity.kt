// Stand-in of the YouTrack host for the reports module: the entity of the in-memory store.
package jetbrains.exodus.entitystore

import kotlinx.dnq.store.MemoryStore

data class EntityId(val typeId: Int, val localId: Long) {
    override fun toString() = "$typeId-$localId"
}

/** One stored entity: a type, an id, properties, blobs and named links. */
class Entity internal constructor(val type: String, val id: EntityId) {
    /**
     * The stub keeps every property, blob and link of an entity in these in-memory maps and
     * records changes through MemoryStore, unlike Xodus, whose entities read and write their
     * values in the persistent store.
     */
    internal val props = HashMap<String, Comparable<*>>()
    internal val blobs = HashMap<String, ByteArray>()
    internal val links = HashMap<String, LinkedHashSet<Entity>>()
    internal var removed = false
    /** Set on the snapshot that listeners get as `old`: the live entity it was taken from. */
    internal var oldOf: Entity? = null

    fun toIdString() = id.toString()
    val isRemoved get() = removed
    val isNew: Boolean get() = MemoryStore.currentTransaction?.isNew(this) ?: false

    val propertyNames: List<String> get() = props.keys.toList()
    val linkNames: List<String> get() = links.filterValues { it.isNotEmpty() }.keys.toList()

    fun getProperty(name: String): Comparable<*>? = props[name]
    fun setProperty(name: String, value: Comparable<*>): Boolean = MemoryStore.change(this) { props.put(name, value) != value }
    fun deleteProperty(name: String): Boolean = MemoryStore.change(this) { props.remove(name) != null }

    fun getBlob(name: String): java.io.InputStream? = blobs[name]?.inputStream()
    fun getBlobSize(name: String): Long = blobs[name]?.size?.toLong() ?: -1L
    fun getBlobString(name: String): String? = blobs[name]?.toString(Charsets.UTF_8)
    fun setBlob(name: String, value: java.io.InputStream) = MemoryStore.change(this) { blobs[name] = value.readBytes() }
    fun setBlobString(name: String, value: String) = MemoryStore.change(this) { blobs[name] = value.toByteArray(Charsets.UTF_8) }
    fun deleteBlob(name: String): Boolean = MemoryStore.change(this) { blobs.remove(name) != null }

    fun getLink(name: String): Entity? = links[name]?.firstOrNull { !it.removed }
    fun getLinks(name: String): List<Entity> = links[name]?.filter { !it.removed } ?: emptyList()
    fun setLink(name: String, target: Entity?): Boolean = MemoryStore.setLink(this, name, target)
    fun addLink(name: String, target: Entity): Boolean = MemoryStore.addLink(this, name, target)
    fun deleteLink(name: String, target: Entity): Boolean = MemoryStore.deleteLink(this, name, target)
    fun deleteLinks(name: String) = getLinks(name).forEach { deleteLink(name, it) }

    fun delete(): Boolean = MemoryStore.delete(this)

    override fun toString() = "$type[$id]"
    override fun equals(other: Any?) = other is Entity && other.id == id
    override fun hashCode() = id.hashCode()
}

class EntityRemovedInDatabaseException(type: String, id: String) : RuntimeException("Entity $type $id was removed")

interface QueryCancellingPolicy {
    fun needToCancel(): Boolean
    fun doCancel()
}
