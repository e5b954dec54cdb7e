/*
 * Writes the column titles that the group, line and total rows fill in. The spreadsheet form has
 * eight columns and puts group names and issue IDs in one shared first column. The plain form has
 * nine, with separate Group name and Issue ID columns, so each plain line row repeats its group's
 * name.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.HeaderStyledRow

internal class WorkItemViewHeaderRow(private val exportContext: TimeReportExportContext) : HeaderStyledRow {

    override fun excelWrite(context: XlsxDataExportWriter) {
        // Only this first title depends on exportContext.hasGrouping; the other seven are fixed.
        context.writeString(if (exportContext.hasGrouping) "Group/Item" else "Item", headerCellStyle)
        context.writeString("Issue Summary", headerCellStyle)
        context.writeString("Date", headerCellStyle)
        context.writeString("Author", headerCellStyle)
        context.writeString("Type", headerCellStyle)
        context.writeString("Comment", headerCellStyle)
        context.writeString("Spent time", headerCellStyle)
        context.writeString("Estimation", headerCellStyle)
    }

    /**
     * The plain titles do not depend on grouping, so the plain output always has these nine
     * columns in this order.
     */
    override fun simpleWrite(context: DataExportWriter) {
        context.writeString("Group name")
        context.writeString("Issue ID")
        context.writeString("Issue Summary")
        context.writeString("Date")
        context.writeString("Author")
        context.writeString("Type")
        context.writeString("Comment")
        context.writeString("Spent time")
        context.writeString("Estimation")
    }
}
