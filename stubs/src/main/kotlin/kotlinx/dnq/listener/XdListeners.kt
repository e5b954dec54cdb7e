// Stand-in of the YouTrack host for the reports module: entity listeners, called at flush (sync) and after it (async).
package kotlinx.dnq.listener

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.store.Transaction
import kotlinx.dnq.toXd

interface XdEntityListener<in T : XdEntity> {
    fun addedSyncBeforeConstraints(added: T) {}
    fun addedSync(added: T) {}
    fun addedAsync(added: T) {}
    fun updatedSyncBeforeConstraints(old: T, current: T) {}
    fun updatedSync(old: T, current: T) {}
    fun updatedAsync(old: T, current: T) {}
    fun removedSyncBeforeConstraints(removed: T) {}
    fun removedSync(removed: T) {}
}

object XdListeners {
    private val listeners = ArrayList<Pair<() -> XdEntityType<*>, XdEntityListener<XdEntity>>>()

    @Suppress("UNCHECKED_CAST")
    fun add(entityType: () -> XdEntityType<*>, listener: XdEntityListener<*>) = synchronized(listeners) {
        listeners += entityType to (listener as XdEntityListener<XdEntity>)
    }

    fun clear() = synchronized(listeners) { listeners.clear() }

    private fun of(e: Entity) = synchronized(listeners) { listeners.toList() }.filter { XdModel.isSubtype(e.type, it.first().entityType) }.map { it.second }

    /** Calls the sync listeners that run before the constraints are checked. */
    fun notifyBeforeConstraints(added: List<Entity>, updated: List<Entity>, removed: List<Entity>, t: Transaction) {
        for (e in removed) of(e).forEach { l -> l.removedSyncBeforeConstraints(e.toXd()) }
        for (e in added) of(e).forEach { l -> l.addedSyncBeforeConstraints(e.toXd()) }
        for (e in updated) {
            val old = t.snapshotOf(e)?.toXd<XdEntity>() ?: continue
            of(e).forEach { l -> l.updatedSyncBeforeConstraints(old, e.toXd()) }
        }
    }

    /** Calls the other sync listeners; returns what the async ones are called with after the commit. */
    fun notify(added: List<Entity>, updated: List<Entity>, removed: List<Entity>, t: Transaction): List<() -> Unit> {
        val async = ArrayList<() -> Unit>()
        for (e in removed) of(e).forEach { l -> l.removedSync(e.toXd()) }
        for (e in added) of(e).forEach { l -> e.toXd<XdEntity>().let { l.addedSync(it); async += { l.addedAsync(it) } } }
        for (e in updated) {
            val old = t.snapshotOf(e)?.toXd<XdEntity>() ?: continue
            of(e).forEach { l -> e.toXd<XdEntity>().let { l.updatedSync(old, it); async += { l.updatedAsync(old, it) } } }
        }
        return async
    }
}
