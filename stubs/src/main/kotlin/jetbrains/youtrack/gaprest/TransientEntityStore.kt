// Stand-in of the YouTrack host for the reports module: the entity store the gap resources work on.
package jetbrains.youtrack.gaprest

import kotlinx.dnq.store.MemoryStore

/** The host's store: the one in-memory store. */
val transientEntityStore: MemoryStore get() = MemoryStore
