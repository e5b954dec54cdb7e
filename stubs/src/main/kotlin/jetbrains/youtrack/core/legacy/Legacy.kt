// Stand-in of the YouTrack host for the reports module: the legacy names of the store container and of flush.
package jetbrains.youtrack.core.legacy

fun flush() = jetbrains.youtrack.core.flush()

object LegacyStoreContainer : kotlinx.dnq.store.container.StoreContainer
