// Stand-in of the YouTrack host for the reports module: marks a bean local to one host node (one node here).
package jetbrains.youtrack.core.annotations

annotation class LocalScoped
