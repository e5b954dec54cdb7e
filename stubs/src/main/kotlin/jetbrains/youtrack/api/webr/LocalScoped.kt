// Stand-in of the YouTrack host for the reports module: the node-local bean mark under its API name.
package jetbrains.youtrack.api.webr

typealias LocalScoped = jetbrains.youtrack.core.annotations.LocalScoped
