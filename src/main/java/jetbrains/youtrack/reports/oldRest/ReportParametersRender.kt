/*
 * Spring service that turns a persistent report into its parameters bean. It first picks a
 * type-specific parameters subclass by matching the report's type, then fills in the fields shared
 * by every parameters type: projects, raw query, full issues query and query URL.
 */
package jetbrains.youtrack.reports.oldRest

import jetbrains.charisma.rest.ProjectShort
import jetbrains.charisma.smartui.watchFolder.SpecialFolders
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.flat.FlatDistributionReportPresentation
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.distribution.matrix.gap.IssueReportPresentation
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import jetbrains.youtrack.reports.impl.history.interval.XdAbstractIntervalReport
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Service

@Service
class ReportParametersRender {
  /**
   * Branches are tested in order, so a report matching more than one type takes the first; any
   * other type falls back to plain ReportParameters. Presentation ids are resolved through byId
   * and exposed by name.
   */
  fun parametersOf(report: XdReport<*>): ReportParameters = when (report) {
    is XdMatrixReport -> MatrixReportParameters(IssueReportPresentation.byId(report.presentation).name)
    is XdElkaReport -> CustomDistributionParameters(report.serieses.asSequence().map { s -> SeriesSettingsBean(s.name, s.colorIndex, s.bar) }.toList())
    is XdAbstractIntervalReport -> IntervalReportParameters(report.windowSize)
    is XdFlatDistributionReport -> FlatReportParameters(FlatDistributionReportPresentation.byId(report.presentation).name)
    is XdTimeReport -> TimeReportParameters(report.availablePerUser)
    else -> ReportParameters()
  }.also {res ->
    res.projects = report.projects.asSequence().map { project -> ProjectShort(project.entity) }.toList()
    // The shared fields are set after the subclass is built, which overwrites any defaults from
    // its constructor.
    res.query = report.query
    // The issues query and the URL both come from the same project set and query, so they stay in
    // step with res.query.
    res.issuesQuery = SpecialFolders.getFullQuery(report.projects.entityIterable, report.query)
    res.queryUrl = SpecialFolders.getUrl(report.projects.entityIterable, report.query)
  }
}
