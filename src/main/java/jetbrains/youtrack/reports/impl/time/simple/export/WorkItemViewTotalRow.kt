/*
 * Writes the closing totals row of the time report. In the spreadsheet it puts Total: in the first
 * column and the report's overall spent time in the seventh column, under Spent time. All other
 * cells, Estimation included, are left blank in totalCellStyle.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.HeaderStyledRow
import jetbrains.youtrack.reports.impl.time.TimeFormat
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView

internal class WorkItemViewTotalRow(private val data: TimeReportDataView, private val format: TimeFormat) : HeaderStyledRow {

    override fun excelWrite(context: XlsxDataExportWriter) {
        context.writeString("Total:", totalCellStyle)
        context.writeEmptyValue(totalCellStyle)
        context.writeEmptyValue(totalCellStyle)
        context.writeEmptyValue(totalCellStyle)
        context.writeEmptyValue(totalCellStyle)
        context.writeEmptyValue(totalCellStyle)
        format.writePeriod(context, data.spentTime, totalCellStyle)
        context.writeEmptyValue(totalCellStyle)
    }

    override fun simpleWrite(context: DataExportWriter) {

    }
}
