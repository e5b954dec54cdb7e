/*
 * Writes the heading row for one group of time report lines, in a styled spreadsheet or a plain
 * export. Both forms put the group's display name first and its total duration under the Spent
 * time title, with blank cells between so the row lines up with the titles from
 * WorkItemViewHeaderRow.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.GroupStyledRow
import jetbrains.youtrack.reports.impl.time.TimeFormat
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView

internal class WorkItemGroupRow(
    private val group: TimeReportGroupView,
    private val format: TimeFormat
) : GroupStyledRow {

    override fun excelWrite(context: XlsxDataExportWriter) {
        // The name cell is styled through a lambda that adds a gray background, while the filler
        // cells use groupCellStyle.
        context.writeString(group.displayName) { it.withGrayBackground() }
        context.writeEmptyValue(groupCellStyle)
        context.writeEmptyValue(groupCellStyle)
        context.writeEmptyValue(groupCellStyle)
        context.writeEmptyValue(groupCellStyle)
        context.writeEmptyValue(groupCellStyle)
        format.writePeriod(context, group.duration, groupCellStyle)
        context.writeEmptyValue(groupCellStyle)
    }

    /**
     * Plain rows have one more column than spreadsheet rows, so six blanks come before the
     * duration, which lands in column 8 of 9.
     */
    override fun simpleWrite(context: DataExportWriter) {
        context.writeString(group.displayName)
        context.writeEmptyValue()
        context.writeEmptyValue()
        context.writeEmptyValue()
        context.writeEmptyValue()
        context.writeEmptyValue()
        context.writeEmptyValue()
        format.writePeriod(context, group.duration)
        context.writeEmptyValue()
    }
}
