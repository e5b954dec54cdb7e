/*
 * Connects flat distribution reports, including the per-assignee and per-project types, to the
 * shared distribution calculator. Each override gives the base class one setting read from the
 * report: its x axis, its sort order and the field named by its aggregation policy.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.AbstractDistributionReportDataCalculator
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder
import kotlinx.dnq.query.XdQuery
import mu.KLogging
import org.springframework.stereotype.Service

@Service("flatReportDataCalculator")
class FlatDistributionReportDataCalculator
    : AbstractDistributionReportDataCalculator<XdFlatDistributionReport>()
{

    companion object : KLogging()

    override val suitableReportTypes: List<XdReportEntityType<ColumnsDataJson, out XdFlatDistributionReport>> = listOf(XdIssuesPerAssigneeReport, XdIssuesPerProjectReport, XdFlatDistributionReport)


    override fun getAxis(report: XdFlatDistributionReport): XdReportAxis? {
        return report.xReportAxis
    }

    // Always null, because flat reports supply no specific issue set of their own.
    override fun getSpecificIssues(report: XdFlatDistributionReport): XdQuery<XdIssue>? {
        return null
    }

    override fun getSortOrder(report: XdFlatDistributionReport): XdIssueReportSortOrder
            = report.xSortOrder

    override fun getAggregationField(report: XdFlatDistributionReport): IField? {
        // Null when the report has no aggregation policy.
        return report.aggregationPolicy?.findField()
    }
}
