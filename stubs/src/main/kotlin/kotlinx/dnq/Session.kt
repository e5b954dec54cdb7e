// Stand-in of the YouTrack host for the reports module: the store's session, the running transaction.
package kotlinx.dnq

import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.store.Transaction

val MemoryStore.session: Transaction
    get() = currentTransaction ?: throw IllegalStateException("No transaction: the session exists within transactional { }")
