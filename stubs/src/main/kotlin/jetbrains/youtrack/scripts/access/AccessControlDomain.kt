// Stand-in of the YouTrack host for the reports module: what a script may touch.
package jetbrains.youtrack.scripts.access

enum class AccessControlDomain { WORKFLOW }
