/*
 * Writes one work item line of the time report under the titles from WorkItemViewHeaderRow. The
 * date, work type and comment come from the line's first logged item and are read once, at
 * construction. The other cells are read from the line on each write. Spreadsheet rows pass the
 * export context's URL getter for the issue ID and summary cells, while plain rows put the group's
 * display name in their own first column.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.LineStyledRow
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView
import jetbrains.youtrack.reports.impl.time.simple.TimeReportLineView
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

internal class WorkItemViewLineRow(
    private val group: TimeReportGroupView,
    private val line: TimeReportLineView,
    private val exportContext: TimeReportExportContext,
    override val isLastLine: Boolean
) : LineStyledRow {
    private val comment: String?
    private val date: String
    private val workType: String

    /**
     * The line needs at least one logged item, because first() throws on an empty list; logged
     * items after the first are not shown.
     */
    init {
        comment = line.loggedItems.first().description
        date = line.loggedItems.first().date
        // A missing type falls back to XdWorkItemType.emptyValue, while the comment may stay null.
        this.workType = line.loggedItems.first().type ?: XdWorkItemType.emptyValue
    }

    override fun excelWrite(context: XlsxDataExportWriter) {
        // The URL getter is invoked separately for the ID cell and the summary cell, so it runs
        // twice per row.
        context.writeIssueID(line.issueId, exportContext.urlGetter.invoke(), lineCellStyle)
        context.writeIssueSummary(line.issueId, line.issueSummary, exportContext.urlGetter.invoke(), lineCellStyle)
        context.writeString(date, lineCellStyle)
        context.writeString(line.userVisibleName, lineCellStyle)
        context.writeString(workType, lineCellStyle)
        context.writeString(comment, lineCellStyle)
        // Duration and estimation fill the last two columns, under Spent time and Estimation.
        exportContext.format.writePeriod(context, line.duration, lineCellStyle)
        exportContext.format.writePeriod(context, line.estimation, lineCellStyle)
    }

    override fun simpleWrite(context: DataExportWriter) {
        context.writeString(group.displayName)
        context.writeString(line.issueId)
        context.writeString(line.issueSummary)
        context.writeString(date)
        context.writeString(line.userVisibleName)
        context.writeString(workType)
        context.writeString(comment)
        exportContext.format.writePeriod(context, line.duration)
        exportContext.format.writePeriod(context, line.estimation)
    }
}
