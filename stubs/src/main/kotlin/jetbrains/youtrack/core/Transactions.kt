// Stand-in of the YouTrack host for the reports module: the store container, transactions and flush.
package jetbrains.youtrack.core

import jetbrains.exodus.database.TransientStoreSession
import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.store.container.StoreContainer

object TransientStoreContainer : StoreContainer

fun <T> transactional(block: (TransientStoreSession) -> T): T = MemoryStore.transactional(false, block)

fun flush() = MemoryStore.flush()
