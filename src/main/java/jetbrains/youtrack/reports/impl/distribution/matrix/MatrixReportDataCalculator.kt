/*
 * Builds a two-field distribution report: runs the report's query in the owner's search context,
 * then files each issue under every (y, x) pair of its values, with one aggregator per pair.
 * Sorted sets collect the distinct x and y values, and toColumns turns them into columns whose
 * positions index the cell and query arrays. A second pass walks both sets in comparator order to
 * fill the cells, the per-cell queries, the row and column totals and a grand total. If columns
 * times rows exceed MAX_SIZE, only a tooBig result with the two field presentations is returned.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix

import java.util.TreeMap
import java.util.TreeSet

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
import jetbrains.youtrack.reports.impl.createAggregator
import jetbrains.youtrack.reports.impl.toValueType
import jetbrains.youtrack.reports.impl.distribution.ColumnJson
import jetbrains.youtrack.reports.impl.distribution.sortingValue

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.size

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("matrixReportDataCalculator")
@Suppress("SpringJavaAutowiredMembersInspection")
class MatrixReportDataCalculator : ReportDataCalculator<MatrixReportDataJson, XdMatrixReport> {

    /**
     * Only matrix reports are routed to this calculator.
     */
    override val suitableReportTypes: List<XdMatrixReport.Companion> = listOf(XdMatrixReport)

    @Autowired
    private lateinit var reportsService: ReportsService

    override fun calculate(report: XdMatrixReport, monitor: ReportCalculationMonitor): MatrixReportDataJson {
        val owner = report.owner
        val context = contextFactory.createSearchContext(owner)

        // The cast requires the search parser to return an IssuesParseResult for an issue query.
        val parseResult = issueSearchParser.parse(report.readableProjects.asIterable(), report.query, context) as IssuesParseResult
        val issues = reportsService.issuesOf(report, parseResult, context)

        // A count of zero becomes null, so the progress formula below never divides by zero and
        // switches to its estimate instead.
        val issuesSize = issues.size().takeIf { it > 0 }
        val xAxisParam = report.xReportAxis
        val xField = xAxisParam.field
        // A missing axis field is logged and reported before any issue is scanned.
        if (xField == null) {
            logger.error(MatrixReportDataCalculatorCalculateMissingXFieldMessage(report))
            throw ReportCalculationException(
                    "Incorrect report field settings, report requested non-existent " + xAxisParam.filterFieldPresentation()
            )
        }
        val yAxisParam = report.yReportAxis
        val yField = yAxisParam.field
        if (yField == null) {
            logger.error(MatrixReportDataCalculatorCalculateMissingYFieldMessage(report))
            throw ReportCalculationException(
                    "Incorrect report field settings, report requested non-existent " + yAxisParam.filterFieldPresentation()
            )
        }
        // The groupings are passed to getValues, so values such as dates can be bucketed per axis.
        val xGrouping = dateFieldService.createGrouping(report.xGrouping)
        val yGrouping = dateFieldService.createGrouping(report.yGrouping)
        val readableProjects = report.readableProjects
        val xComparator = xField.comparatorOf(readableProjects)
        val yComparator = yField.comparatorOf(readableProjects)
        val aggregationPolicy = report.aggregationPolicy
        val aggregationField = aggregationPolicy?.findField()

        // Values that the field comparator treats as equal merge into one entry, and iteration
        // order here defines each value's column or row index.
        val xCache = TreeSet<IFieldValue<*>>(xComparator)
        val yCache = TreeSet<IFieldValue<*>>(yComparator)

        // Rows are keyed by y value, and each row maps x values to the aggregator for that cell.
        val yxMap = TreeMap<IFieldValue<*>, MutableMap<IFieldValue<*>, NumberAggregator>>(yComparator)

        var cii = 0
        issues
                .asSequence()
                .forEach {
                    // A null value list counts as empty, so an issue without an x or y value adds
                    // no cell but still advances progress.
                    val xValues = xField.getValues(it, owner, xGrouping) ?.toList().orEmpty()
                    val yValues = yField.getValues(it, owner, yGrouping) ?.toList().orEmpty()
                    for (y in yValues) {
                        // A row map is created only once an x value exists, so yCache holds only y
                        // values that own at least one cell. An issue with 2 x values and 3 y
                        // values feeds 6 cells.
                        var xMap: MutableMap<IFieldValue<*>, NumberAggregator>? = yxMap[y]
                        for (x in xValues) {
                            if (xMap == null) {
                                xMap = TreeMap<IFieldValue<*>, NumberAggregator>(xComparator)
                                yxMap.put(y, xMap)

                                yCache.add(y)
                            }

                            xCache.add(x)
                            xMap.getOrPut(x) { aggregationField.createAggregator() }.aggregate(it)
                        }
                    }

                    // With an unknown count the estimate is 100 * n / (2 * n), which stays at 50
                    // until the loop ends.
                    cii++
                    // when the issue count is unknown, the progress is only estimated
                    monitor.progress = 100 * cii / (issuesSize ?: 2 * cii)
                }

        // Each column's index equals its value's position in the sorted set, which the cell loops
        // below rely on.
        val xParamsColumns = xCache.toColumns(report, xField, parseResult)
        val yParamsColumns = yCache.toColumns(report, yField, parseResult)

        // For example, 40 x values and 30 y values give 1200 cells, which is checked against
        // MAX_SIZE.
        val xSize = xParamsColumns.size
        val ySize = yParamsColumns.size

        // too many cells: report only the overflow
        if (xSize * ySize > XdMatrixReport.MAX_SIZE) {
            return MatrixReportDataJson(
                    xfilter = xField.presentation,
                    yfilter = yField.presentation,
                    tooBig = true
            )
        }

        // Cells are indexed [x][y]. Empty cells keep "0", and their query stays null.
        val values = Array(xSize) { Array(ySize) { "0" } }
        val queries = Array(xSize) { arrayOfNulls<String>(ySize) }

        val xAggregators = HashMap<IFieldValue<*>, NumberAggregator>()
        val yAggregators = HashMap<IFieldValue<*>, NumberAggregator>()

        for ((yi, y) in yCache.withIndex()) {
            val xMap = yxMap[y] ?: continue
            val yParam = yParamsColumns[yi]
            for ((xi, x) in xCache.withIndex()) {
                val xParam = xParamsColumns[xi]

                val aggregator = xMap[x]
                if (aggregator != null) {
                    // The cell query combines the row parameter and the column parameter with the
                    // report's query.
                    queries[xi][yi] = parseResult.getQueryString(report, yParam.param, xParam.param)
                    val aggregationStr = aggregator.aggregationStr
                    values[xi][yi] = aggregationStr
                    // Row and column totals aggregate each cell's result string, not the issues
                    // themselves, so an issue that sits in several cells is counted once per cell.
                    xAggregators.getOrPut(x) { aggregationField.createAggregator() }.aggregate(aggregationStr)
                    yAggregators.getOrPut(y) { aggregationField.createAggregator() }.aggregate(aggregationStr)
                }
            }
        }

        // The grand total is aggregated from the column totals.
        val totalAggregator = aggregationField.createAggregator()
        for ((xi, x) in xCache.withIndex()) {
            val aggregationStr = xAggregators[x]?.aggregationStr ?: "0"
            // This overwrites the "0" placeholder size set in toColumns.
            xParamsColumns[xi].column.size = aggregationStr
            totalAggregator.aggregate(aggregationStr)
        }

        for ((yi, y) in yCache.withIndex()) {
            yParamsColumns[yi].column.size = yAggregators[y]?.aggregationStr ?: "0"
        }

        // Columns are sorted for display, while cells and queries stay in set order. Each column's
        // naturalSortIndex keeps its set position.
        return MatrixReportDataJson(
                xcolumns = xParamsColumns.map { it.column }.sortedBy { it.sortingValue(report.xSortOrder) },
                ycolumns = yParamsColumns.map { it.column }.sortedBy { it.sortingValue(report.ySortOrder) },
                valueType = aggregationField.toValueType(),
                cells = values,
                total = totalAggregator.aggregationStr,
                xfilter = xField.presentation,
                yfilter = yField.presentation,
                queryStrings = queries
        )
    }

    /**
     * Maps each distinct axis value to a filter parameter, its own query string and a column,
     * using the value's set position as the index.
     */
    private fun Set<IFieldValue<*>>.toColumns(report: XdReport<*>,
                                              filterField: IField,
                                              parsed: IssuesParseResult): List<ParameterizedColumnJson> {

        return mapIndexed { index, any ->
            val impl = any as? IssueIdFieldValue.IssueIdFieldValueImpl
            val issue = impl ?.fieldValue as XdIssue?
            val avatarUrl = userFieldService.getAvatarUrl(any)
            val ringUserId = userFieldService.getUserRingId(any)
            val param = FilterParam(filterField, any)
            val queryString = parsed.getQueryString(report, param)
            // The size "0" is a placeholder that calculate replaces with the aggregated total.
            val column = ColumnJson.of(param, queryString, param.displayNameWithoutMe, "0", index, avatarUrl, ringUserId, issue ?.entityId ?.toString())
            column.naturalSortIndex = index
            ParameterizedColumnJson(param, any, column)
        }
    }

    /**
     * Keeps the filter parameter next to its column so that calculate can build the per-cell
     * queries.
     */
    internal class ParameterizedColumnJson(val param: FilterParam, val value: IFieldValue<*>, val column: ColumnJson)

    /**
     * Provides the logger used for the missing-field errors.
     */
    companion object : KLogging()
}
