// Stand-in of the YouTrack host for the reports module: an entity holding a search query.
package jetbrains.youtrack.api.search

interface QueryContainer {
    val query: String?
}
