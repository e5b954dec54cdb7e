// Stand-in of the YouTrack host for the reports module: the in-memory entity store and its transactions.
package kotlinx.dnq.store

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.listener.XdListeners
import java.util.concurrent.locks.ReentrantLock

/** What an entity held when the running transaction first changed it. */
internal class Snapshot(e: Entity) {
    val props = HashMap(e.props)
    val blobs = HashMap(e.blobs)
    val links = e.links.mapValuesTo(HashMap()) { LinkedHashSet(it.value) }
    val removed = e.removed

    fun restore(e: Entity) {
        e.props.clear(); e.props.putAll(props)
        e.blobs.clear(); e.blobs.putAll(blobs)
        e.links.clear(); links.forEach { (k, v) -> e.links[k] = LinkedHashSet(v) }
        e.removed = removed
    }

    fun toOldEntity(live: Entity) = Entity(live.type, live.id).also {
        restore(it)
        it.oldOf = live
    }
}

/** The changes of a transaction since its last flush. */
class Transaction internal constructor(val readonly: Boolean) {
    internal val snapshots = LinkedHashMap<Entity, Snapshot>()
    internal val created = LinkedHashSet<Entity>()
    internal val removed = LinkedHashSet<Entity>()
    var queryCancellingPolicy: jetbrains.exodus.entitystore.QueryCancellingPolicy? = null
    internal val afterCommit = ArrayList<() -> Unit>()

    internal fun touch(e: Entity) {
        if (readonly) throw jetbrains.exodus.env.ReadonlyTransactionException()
        if (e !in created && e !in snapshots) snapshots[e] = Snapshot(e)
    }

    fun isNew(e: Entity) = e in created

    fun snapshotOf(e: Entity): Entity? = snapshots[e]?.toOldEntity(e)

    fun getAll(type: String): Sequence<Entity> = MemoryStore.getAll(type)

    internal fun oldProperty(e: Entity, name: String): Any? = snapshots[e]?.let { it.props[name] ?: it.blobs[name] } ?: if (e in created) null else e.props[name]
    internal fun oldLinks(e: Entity, name: String): Set<Entity> = snapshots[e]?.links?.get(name) ?: if (e in created) emptySet() else e.links[name] ?: emptySet()

    fun hasChanges(e: Entity, name: String): Boolean {
        if (e in created) return e.props.containsKey(name) || e.blobs.containsKey(name) || e.links[name].orEmpty().isNotEmpty()
        val s = snapshots[e] ?: return false
        return s.props[name] != e.props[name] || !(s.blobs[name] contentEquals e.blobs[name]) ||
                s.links[name].orEmpty() != e.links[name].orEmpty()
    }

    fun hasChanges(e: Entity): Boolean {
        if (e in created || e in removed) return true
        val s = snapshots[e] ?: return false
        return s.props != e.props || s.links.filterValues { it.isNotEmpty() } != e.links.filterValues { it.isNotEmpty() } ||
                s.blobs.keys != e.blobs.keys || s.blobs.any { (k, v) -> !(v contentEquals e.blobs[k]) }
    }

    fun addedLinks(e: Entity, name: String): List<Entity> = e.links[name].orEmpty().filter { it !in oldLinks(e, name) }
    fun removedLinks(e: Entity, name: String): List<Entity> = oldLinks(e, name).filter { it !in e.links[name].orEmpty() }

    internal fun rollback() {
        snapshots.forEach { (e, s) -> s.restore(e) }
        created.forEach { MemoryStore.entities.remove(it.id) }
        clear()
    }

    internal fun clear() {
        snapshots.clear(); created.clear(); removed.clear()
    }
}

object MemoryStore {
    internal val entities = LinkedHashMap<EntityId, Entity>()
    private val typeIds = LinkedHashMap<String, Int>()
    private val lastLocalIds = HashMap<String, Long>()
    private val lock = ReentrantLock()
    private val current = ThreadLocal<Transaction?>()

    val currentTransaction: Transaction? get() = current.get()

    private fun tx(): Transaction = current.get() ?: throw IllegalStateException("No transaction: changes are made within transactional { }")

    fun typeId(type: String) = synchronized(typeIds) { typeIds.getOrPut(type) { typeIds.size } }

    fun all(): Sequence<Entity> = entities.values.toList().asSequence().filter { !it.removed }

    fun getAll(type: String): Sequence<Entity> = all().filter { XdModel.isSubtype(it.type, type) }

    fun findById(id: String): Entity? {
        val parts = id.split('-')
        if (parts.size != 2) return null
        val entityId = EntityId(parts[0].toIntOrNull() ?: return null, parts[1].toLongOrNull() ?: return null)
        return entities[entityId]?.takeIf { !it.removed }
    }

    fun newEntity(type: String): Entity {
        val t = tx()
        val localId = synchronized(lastLocalIds) { (lastLocalIds[type] ?: -1L) + 1 }.also { lastLocalIds[type] = it }
        val e = Entity(type, EntityId(typeId(type), localId))
        entities[e.id] = e
        if (t.readonly) throw jetbrains.exodus.env.ReadonlyTransactionException()
        t.created += e
        return e
    }

    internal fun <T> change(e: Entity, block: Entity.() -> T): T {
        if (e.oldOf != null) throw IllegalStateException("The old state of $e can't be changed")
        tx().touch(e)
        return e.block()
    }

    private fun rawRemove(e: Entity, name: String, target: Entity): Boolean {
        change(e) { }
        return e.links[name]?.remove(target) ?: false
    }

    fun addLink(e: Entity, name: String, target: Entity): Boolean {
        change(e) { }
        return e.links.getOrPut(name) { LinkedHashSet() }.add(target)
    }

    fun deleteLink(e: Entity, name: String, target: Entity): Boolean = rawRemove(e, name, target)

    fun setLink(e: Entity, name: String, target: Entity?): Boolean {
        val old = e.links[name]?.toList().orEmpty()
        if (old.size == 1 && old[0] == target) return false
        old.forEach { rawRemove(e, name, it) }
        if (target != null) addLink(e, name, target)
        return true
    }

    /** Deletes an entity with the delete policies of its links and of the links that point at it. */
    fun delete(e: Entity): Boolean {
        if (e.removed) return false
        val t = tx()
        change(e) { removed = true }
        t.removed += e
        for ((name, targets) in e.links.toList()) {
            val meta = XdModel.linkMeta(e.type, name)
            for (target in targets.toList()) {
                val opposite = meta?.oppositeDbName
                val oppositeMeta = opposite?.let { XdModel.linkMeta(target.type, it) }
                when {
                    meta != null && (meta.onDelete == OnDeletePolicy.CASCADE || meta.isChild) -> target.delete()
                    oppositeMeta != null && oppositeMeta.onTargetDelete == OnDeletePolicy.CASCADE -> target.delete()
                    opposite != null -> rawRemove(target, opposite, e)
                }
            }
        }
        for (other in all().toList()) {
            for ((name, targets) in other.links.toList()) {
                if (e !in targets) continue
                val meta = XdModel.linkMeta(other.type, name)
                when {
                    meta == null || meta.onTargetDelete == OnDeletePolicy.CLEAR || meta.isChild -> rawRemove(other, name, e)
                    meta.onTargetDelete == OnDeletePolicy.CASCADE || meta.isParent -> other.delete()
                    else -> change(other) { } // checked at flush: a link that forbids its target's deletion
                }
            }
        }
        return true
    }

    /** Runs [block] in a transaction, flushing at its end; an exception rolls back what is not flushed. */
    fun <T> transactional(readonly: Boolean = false, block: (Transaction) -> T): T {
        val running = current.get()
        if (running != null) return block(running)
        // This single lock lets only one transaction run at a time across all threads, and a
        // second caller waits here until the first finishes; Xodus instead runs transactions
        // concurrently, each on its own snapshot of the store.
        lock.lock()
        val t = Transaction(readonly)
        current.set(t)
        val result = try {
            block(t).also { flush(t) }
        } catch (e: Throwable) {
            t.rollback()
            throw e
        } finally {
            current.set(null)
            lock.unlock()
        }
        // async listeners: after the commit, each in a transaction of its own
        t.afterCommit.forEach { listener -> transactional { listener() } }
        // The listeners gathered in afterCommit have already run by this point, synchronously on
        // the calling thread and after the lock was released, each in a new transaction; Xodus-DNQ
        // runs asynchronous listeners on a separate thread, so there the caller does not wait for
        // them.
        return result
    }

    fun flush() = flush(tx())

    private fun flush(t: Transaction) {
        val notified = HashSet<Entity>()
        repeat(10) {
            val flushed = HashSet<Entity>()
            while (true) {
                val pending = (t.created + t.snapshots.keys + t.removed).filter { it !in flushed && it !in notified }
                if (pending.isEmpty()) break
                pending.forEach { flushed += it; if (!it.removed) XdModel.wrap(it)?.beforeFlush() }
            }
            if (flushed.isEmpty()) {
                t.clear()
                return
            }
            notified += flushed
            val removed = flushed.filter { it in t.removed && it !in t.created }
            val added = flushed.filter { it in t.created && !it.removed }
            val updated = flushed.filter { it !in t.created && !it.removed && t.hasChanges(it) }
            XdListeners.notifyBeforeConstraints(added, updated, removed, t)
            checkConstraints(flushed)
            t.afterCommit += XdListeners.notify(added, updated, removed, t)
        }
        throw IllegalStateException("Listeners keep changing entities")
    }

    private fun checkConstraints(entities: Collection<Entity>) {
        for (e in entities) {
            if (e.removed) continue
            for (meta in XdModel.metaOf(e.type)) {
                if (meta.required && !meta.isLink && e.props[meta.dbName].let { it == null || it is String && it.isBlank() }) {
                    throw ConstraintsValidationException(UserConstraintValidationException("${e.type}.${meta.name} is required", e))
                }
                if (meta.required && meta.isLink && e.getLink(meta.dbName) == null) {
                    throw ConstraintsValidationException(UserConstraintValidationException("${e.type}.${meta.name} is required", e))
                }
                if (meta.isLink && e.links[meta.dbName].orEmpty().any { it.removed }) {
                    throw DataIntegrityViolationException("${e.type}.${meta.name} links to a deleted entity")
                }
            }
        }
    }

    /** Forgets every entity: a new start. */
    fun clear() {
        entities.clear(); lastLocalIds.clear()
    }
}
