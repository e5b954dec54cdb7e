// Stand-in of the YouTrack host for the reports module: one query parameter of a built URL.
package jetbrains.mps.webr.runtime.uri

class QueryParameter(val name: String, val value: String?)
