/*
 * Writes the column header row of a time report export, once for the spreadsheet writer and once
 * for the plain writer. Flags on the export context decide which columns appear, and the data view
 * supplies the custom field and work type headings. The order of writes here must match the order
 * in which LineRow writes its cells, or values land under the wrong heading.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.HeaderStyledRow
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView

internal class HeaderRow(
    private val data: TimeReportDataView,
    private val exportContext: TimeReportExportContext
) : HeaderStyledRow {
    override fun excelWrite(context: XlsxDataExportWriter) {
        context.writeString(if (exportContext.hasGrouping) "Group/Item" else "Item", headerCellStyle)
        if (exportContext.isIssueView) {
            // The summary column shares the item header cell
            context.writeEmptyValue {
                headerCellStyle(it)
                it.mergeWithPreviousCell()
            }
        }
        if (exportContext.showGroupEstimation) {
            context.writeString("Estimation time", headerCellStyle)
        }
        context.writeString("Spent time", headerCellStyle)
        if (exportContext.isIssueView) {
            data.fieldNames.forEach { context.writeString(it, headerCellStyle) }
        }
        // Remaining and total spent columns appear only when both estimation and remaining time
        // are on, the same condition LineRow checks before writing those two cells.
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            context.writeString("Remaining time", headerCellStyle)
            context.writeString("Total spent time", headerCellStyle)
        }
        if (exportContext.showWorkTypes) {
            data.typeDurations.entries.forEach {
                context.writeString(it.key, headerCellStyle)
            }
        }
    }

    override fun simpleWrite(context: DataExportWriter) {
        // Unlike the spreadsheet header, the plain header always has its own group column, because
        // LineRow.simpleWrite starts every line with the group's display name.
        context.writeString("Group name")
        context.writeString("Item")
        if (exportContext.isIssueView) {
            context.writeString("Item Summary")
        }
        if (exportContext.showGroupEstimation) {
            context.writeString("Estimation time")
        }
        context.writeString("Spent time")
        if (exportContext.isIssueView) {
            data.fieldNames.forEach { context.writeString(it) }
        }
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            context.writeString("Remaining time")
            context.writeString("Total spent time")
        }
        if (exportContext.showWorkTypes) {
            data.typeDurations.entries.forEach {
                context.writeString(it.key)
            }
        }
    }
}
