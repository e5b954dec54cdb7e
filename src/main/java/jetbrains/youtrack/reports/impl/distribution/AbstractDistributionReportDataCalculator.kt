/*
 * Computes a one-axis distribution. It parses the report's query over the readable projects and
 * narrows the matched issues to any set the subclass gives. Each issue then goes into one
 * aggregator per value of the axis field, and a separate total also counts every issue. Subclasses
 * supply the axis, the issue restriction, the sort order and the aggregation field, and calculate
 * asks for each once per run. Columns are built in the field's own value order, which they keep as
 * naturalSortIndex, and are then re-sorted by the requested order. The monitor gets a progress
 * value after every issue.
 */
package jetbrains.youtrack.reports.impl.distribution

import java.util.TreeMap

import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.parser.FilterParam
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.ReportCalculationException
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.ReportsService
import jetbrains.youtrack.reports.comparatorOf
import jetbrains.youtrack.reports.filterFieldPresentation
import jetbrains.youtrack.reports.getQueryString
import jetbrains.youtrack.reports.impl.NumberAggregator
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.createAggregator
import jetbrains.youtrack.reports.impl.toValueType
import jetbrains.youtrack.reports.toDebugString

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.size

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired

// One-axis distribution: the report's issues grouped by the values of the axis field, counted or summed per value
@Suppress("SpringJavaAutowiredMembersInspection")
abstract class AbstractDistributionReportDataCalculator<R : XdReport<ColumnsDataJson>> : ReportDataCalculator<ColumnsDataJson, R> {

    abstract override val suitableReportTypes: List<XdReportEntityType<ColumnsDataJson, out R>>

    @Autowired
    private lateinit var reportsService: ReportsService

    /**
     * If this returns null, or an axis with no field, calculate throws ReportCalculationException.
     */
    protected abstract fun getAxis(report: R): XdReportAxis?

    // issues the report is narrowed to, null for no restriction
    protected abstract fun getSpecificIssues(report: R): XdQuery<XdIssue>?

    protected abstract fun getSortOrder(report: R): XdIssueReportSortOrder

    // field to sum per column, null to count issues
    protected abstract fun getAggregationField(report: R): IField?

    override fun calculate(report: R, monitor: ReportCalculationMonitor): ColumnsDataJson {
        val owner = report.owner
        val context = contextFactory.createSearchContext(owner)
        val readableProjects = report.readableProjects

        // The cast expects an IssuesParseResult. The same result later builds each column's query
        // string.
        val parseResult = issueSearchParser.parse(readableProjects.asIterable(), report.query, context) as IssuesParseResult
        // A null restriction keeps every matched issue. Otherwise only issues in both queries
        // remain.
        val issues = reportsService.issuesOf(report, parseResult, context).let { all ->
            getSpecificIssues(report)?.let { all.intersect(it) } ?: all
        }

        val axis = getAxis(report)
        val field = axis?.field
        if (field == null) {
            logger.error { "Can not find field for ${axis?.toDebugString()}" }
            throw ReportCalculationException(
                    "Incorrect report field settings, report requested non-existent " + axis?.filterFieldPresentation()
            )
        }
        val aggregationField = getAggregationField(report)
        val grouping = dateFieldService.createGrouping(null)
        // The TreeMap uses the field's comparator for the readable projects, so columns come out
        // in the field's own value order. Values that compare equal share one aggregator.
        val aggregators = TreeMap<IFieldValue<*>, NumberAggregator>(field.comparatorOf(readableProjects))
        // The total sees each issue once, however many values it has, so it need not equal the sum
        // of the columns.
        val totalAggregator = aggregationField.createAggregator()

        // A size of 0 becomes null, so the progress divisor below is never zero.
        val issuesSize = issues.size().takeIf { it > 0 }
        var cii = 0
        issues.asSequence().forEach { issue ->
            for (value in field.getValues(issue, owner, grouping).orEmpty()) {
                aggregators.getOrPut(value) { aggregationField.createAggregator() }.aggregate(issue)
            }
            totalAggregator.aggregate(issue)
            // Progress is 100 * cii / size. After the 10th of 40 issues it is 25. With the size
            // null, 100 * cii / (2 * cii) gives 50.
            cii++
            // when the issue count is unknown, the progress is only estimated
            monitor.progress = 100 * cii / (issuesSize ?: 2 * cii)
        }

        // The index is the position in comparator order. It serves as both the column index and
        // naturalSortIndex, so the natural order survives the later sort.
        val columns = aggregators.entries.mapIndexed { index, (value, aggregator) ->
            val issue = (value as? IssueIdFieldValue.IssueIdFieldValueImpl)?.fieldValue as XdIssue?
            val param = FilterParam(field, value)
            // Each column gets the report's query narrowed to this value, so it can lead to its
            // own issues.
            ColumnJson.of(param, parseResult.getQueryString(report, param), param.displayNameWithoutMe, aggregator.aggregationStr, index,
                    userFieldService.getAvatarUrl(value), userFieldService.getUserRingId(value), issue?.entityId?.toString())
                    .apply { naturalSortIndex = index }
        }

        val sortOrder = getSortOrder(report)
        // valueType follows the aggregation field, so the client can tell counts from sums.
        return ColumnsDataJson(
                valueType = aggregationField.toValueType(),
                total = totalAggregator.aggregationStr,
                columns = columns.sortedBy { it.sortingValue(sortOrder) }
        )
    }

    companion object : KLogging()
}
