/*
 * Computes the data for an XdElkaReport by turning each of the report's ordered projects into a
 * Group and asking it for its values. The calculation fails if the report has no serieses.
 * Otherwise the date range is resolved at call time, and each Group receives the same range,
 * serieses, default group and query. A project's entry in projectGroups, matched by project,
 * supplies its presentation and queries. A project with no entry falls back to its own name and
 * null queries.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.ReportCalculationException
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import org.springframework.stereotype.Service

@Service("elkaReportDataCalculator")
class ElkaReportDataCalculator : ReportDataCalculator<ElkaReportDataJson, XdElkaReport> {
    override val suitableReportTypes = listOf(XdElkaReport)

    override fun calculate(report: XdElkaReport, monitor: ReportCalculationMonitor): ElkaReportDataJson {
        // The range is resolved against the current time on every call, so repeated calculations
        // can cover different periods; it is null when the report has no range.
        val range: DatePeriod? = report.range?.getRange(System.currentTimeMillis())

        if (report.serieses.isEmpty) {
            throw ReportCalculationException(localizer.localizedMsg("CustomDistributionReport.No_serieses_settings_in_report_parameters"))
        }

        val groupsData = getOrderedGroups(report).map {
            it.getGroupData(range, report.serieses, report.defaultGroup, report.query)
        }

        // ElkaReportDataSource indexes these names with the same counter it uses for each group's
        // values.
        return ElkaReportDataJson(report.serieses.asSequence().map { it.name }.toList(), groupsData.toList())
    }

    private fun getOrderedGroups(report: XdElkaReport): List<Group> {
        val orderedProjects = report.safeOrderedProjects
        // If the same project appears twice in projectGroups, the later entry overwrites the
        // earlier one.
        val projectToSetting = HashMap<XdProject, XdElkaProjectGroupSettings>()

        for (element in report.projectGroups.asSequence()) {
            projectToSetting[element.project] = element
        }

        return orderedProjects.map { project->
            val projectSettings = projectToSetting[project]
            Group(project,
                    projectSettings?.presentation ?: project.name,
                    projectSettings?.queries,
                    loggedInUser)
        }
    }
}
