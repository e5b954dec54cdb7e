// Stand-in of the YouTrack host for the reports module: the store container, transactions and flush.
package jetbrains.youtrack.core

import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.store.container.StoreContainer

object TransientStoreContainer : StoreContainer

fun <T> transactional(readonly: Boolean = false, block: () -> T): T = MemoryStore.transactional(readonly) { block() }

fun flush() = MemoryStore.flush()
