// Stand-in of the YouTrack host for the reports module: a report type as the host's "new report" menu sees it.
package jetbrains.charisma.plugins

interface YoutrackReportRenderingSettings {
    /** The page that creates a report of this type, with the menu's query parameters. */
    fun getMenuItemUrl(queryString: String?): String
}
