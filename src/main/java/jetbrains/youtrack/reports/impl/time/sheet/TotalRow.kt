/*
 * Writes the closing totals row of a time-sheet spreadsheet export: a label cell, blank padding
 * cells outside the user view, the overall spent time, then one spent-time cell per column header.
 * The plain-text export path writes nothing for this row.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.HeaderStyledRow
import jetbrains.youtrack.reports.impl.time.TimeFormat

import org.apache.poi.xssf.streaming.SXSSFCell

internal class TotalRow(private val data: TimeSheetDataJson,
                        private val format: TimeFormat,
                        private val hasGrouping: Boolean,
                        private val userView: Boolean) : HeaderStyledRow {

    override fun excelWrite(context: XlsxDataExportWriter) {
        context.writeString("Total:", totalCellStyle)
        when {
            // Outside the user view, three blank cells in the total style sit between the label
            // and the overall total.
            !userView -> {
                context.writeEmptyValue(totalCellStyle)
                context.writeEmptyValue(totalCellStyle)
                context.writeEmptyValue(totalCellStyle)
            }
        }

        // The overall total is bold on gray. Outside the user view it is merged with the blank
        // cell before it.
        format.writePeriod(context, data.spentTime) {
            if (!userView) {
                it.mergeWithPreviousCell()
            }
            it.bold().withGrayBackground()
        }

        // Per-header totals follow in the order of data.headers.
        data.headers.forEach {
            format.writePeriod(context, it.spentTime, totalCellStyle)
        }
    }

    override fun simpleWrite(context: DataExportWriter) {
    }

}
