// Stand-in of the YouTrack host for the reports module: the store session of a transaction (the transaction itself here).
package jetbrains.exodus.database

typealias TransientStoreSession = kotlinx.dnq.store.Transaction
