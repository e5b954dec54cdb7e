/*
 * REST-side lookup of the report tied to a sprint. reportOf takes the sprint's persistent entity
 * and finds a sprint-based report of the type the board is set to use. It then wraps that report's
 * entity through reportTypeMapping, or returns null when there is none.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.api.reports.agile.AgileReportsRestPlugin
import jetbrains.youtrack.api.reports.agile.ReportEntity
import jetbrains.youtrack.api.reports.agile.SprintEntity
import jetbrains.youtrack.reports.reportTypeMapping
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service("agileReportsRestPlugin")
class AgileReportsRestPluginImpl : AgileReportsRestPlugin {
  override fun reportOf(sprint: SprintEntity): ReportEntity? {
    // The cast assumes the SprintEntity wraps an XdSprint; any other entity type throws
    // ClassCastException.
    val report = findSprintReport(sprint.xdEntity as XdSprint)
    return report?.entity?.let { reportTypeMapping.wrap(it) }
  }

  private fun findSprintReport(sprint: XdSprint): XdReport<*>? {
    val settings = sprint.agile.reportSettings
    // The same doNotUseBurndown flag picks the type here as in XdAgileReportSettings.reports.
    // After the flag is flipped, a report of the other type is not found. If several reports
    // match, only the first is returned.
    return when {
      settings.doNotUseBurndown -> XdSprintBasedCumulativeFlowReport.query(XdSprintBasedCumulativeFlowReport::sprint eq sprint).firstOrNull()
      else -> XdSprintBasedBurndownReport.query(XdSprintBasedBurndownReport::sprint eq sprint).firstOrNull()
    }
  }
}
