// Stand-in of the YouTrack host for the reports module: a change made in a read-only transaction.
package jetbrains.exodus.env

class ReadonlyTransactionException : RuntimeException("The transaction is read-only")
