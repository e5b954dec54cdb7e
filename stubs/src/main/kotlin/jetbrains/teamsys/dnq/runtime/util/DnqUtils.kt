// Stand-in of the YouTrack host for the reports module: the current transaction.
package jetbrains.teamsys.dnq.runtime.util

import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.store.Transaction

object DnqUtils {
    fun getCurrentTransientSession(): Transaction = MemoryStore.currentTransaction ?: throw IllegalStateException("No transaction")
}
