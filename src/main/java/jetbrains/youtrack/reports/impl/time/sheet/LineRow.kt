/*
 * Writes one line of a time sheet report, either as a styled spreadsheet row or as a plain row, in
 * the column order HeaderRow uses. The values come from line, while group supplies only the group
 * name for the plain row. All durations go through format.writePeriod, which is given either
 * writer kind. isLastLine is exposed through LineStyledRow.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.LineStyledRow
import jetbrains.youtrack.reports.impl.time.TimeFormat

/**
 * Line of a time sheet report
 *
 * @param isLastLine if it's the last row in its group
 */
internal class LineRow(private val data: TimeSheetDataJson,
                       private val format: TimeFormat,
                       private val group: TimeSheetGroupJson,
                       private val line: TimeSheetLineJson,
                       private val userView: Boolean,
                       override val isLastLine: Boolean,
                       private val urlGetter: () -> String?) : LineStyledRow {

    override fun excelWrite(context: XlsxDataExportWriter) {
        with(context) {
            if (userView) {
                writeString(line.presentation, lineCellStyle)
            } else {
                // urlGetter is called once for each row written here, and only outside userView.
                writeIssueLink(line.entityId, line.presentation, urlGetter(), lineCellStyle)
                format.writePeriod(context, line.estimation, lineCellStyle)
                format.writePeriod(context, line.totalSpentTime, lineCellStyle)
            }
            // Spent time comes next, then the per-period cells under the data.headers labels.
            format.writePeriod(context, line.spentTime, lineCellStyle)

            line.cells.forEach {
                format.writePeriod(context, it, lineCellStyle)
            }
        }
    }

    override fun simpleWrite(context: DataExportWriter) {
        with(context) {
            // The group name fills the first column of every plain line, under the "Group name"
            // header.
            writeString(group.displayName)
            if (userView) {
                writeString(line.presentation)
            } else {
                // Outside userView, the id and the presentation take separate columns, under the
                // Item and Summary headers.
                writeString(line.entityId)
                writeString(line.presentation)
            }
            format.writePeriod(context, line.estimation)
            format.writePeriod(context, line.totalSpentTime)
            format.writePeriod(context, line.spentTime)

            line.cells.forEach {
                format.writePeriod(context, it)
            }
        }
    }
}
