// Stand-in of the YouTrack host for the reports module: whether the running transaction may not write.
package jetbrains.charisma.persistent

import kotlinx.dnq.store.MemoryStore

/** True inside a read-only transaction (listeners then leave derived data alone). */
fun isReadonly(): Boolean = MemoryStore.currentTransaction?.readonly ?: false
