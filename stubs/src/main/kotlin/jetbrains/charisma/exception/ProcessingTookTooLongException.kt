// Stand-in of the YouTrack host for the reports module: a query cancelled by its cancelling policy.
package jetbrains.charisma.exception

class ProcessingTookTooLongException : RuntimeException("Processing took too long")
