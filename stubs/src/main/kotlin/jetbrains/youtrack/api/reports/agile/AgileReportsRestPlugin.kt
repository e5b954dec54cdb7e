// Stand-in of the YouTrack host for the reports module: what the host's sprint REST asks the reports plug-in (a sprint's report).
package jetbrains.youtrack.api.reports.agile

import kotlinx.dnq.XdEntity

/** A sprint as the host's agile REST gives it. */
interface SprintEntity {
    val xdEntity: XdEntity
}

/** The bean `agileReportsRestPlugin`: the report shown for a sprint. */
interface AgileReportsRestPlugin {
    fun reportOf(sprint: SprintEntity): ReportEntity?
}
