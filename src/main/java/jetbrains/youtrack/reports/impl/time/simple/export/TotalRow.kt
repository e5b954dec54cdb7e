/*
 * Writes the closing "Total:" row. `simpleWrite` is empty, so only XLSX output gets any cells.
 * Cells are appended left to right, so the order of these flag checks fixes which column each
 * value lands in. All cells share `totalCellStyle`.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.HeaderStyledRow
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView

internal class TotalRow(
    private val data: TimeReportDataView,
    private val exportContext: TimeReportExportContext
) : HeaderStyledRow {
    override fun simpleWrite(context: DataExportWriter) {
    }

    override fun excelWrite(context: XlsxDataExportWriter) {
        context.writeString("Total:", totalCellStyle)

        if (exportContext.isIssueView) {
            // In issue view, the second cell stays empty and merges into "Total:", so the label
            // spans both columns.
            context.writeEmptyValue {
                totalCellStyle(it)
                it.mergeWithPreviousCell()
            }
        }
        if (exportContext.showGroupEstimation) {
            exportContext.format.writePeriod(context, data.estimation, totalCellStyle)
        }
        exportContext.format.writePeriod(context, data.spentTime, totalCellStyle)

        if (exportContext.isIssueView) {
            // Writes one blank per field name to step over the custom-field columns.
            for (i in data.fieldNames.indices) {
                context.writeEmptyValue(totalCellStyle)
            }
        }
        // Written only when both flags hold. For example, an estimation of 5h with 3h total spent
        // writes 2h, then 3h.
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            exportContext.format.writePeriod(context, remainingTime(data.estimation, data.totalSpentTime), totalCellStyle)
            exportContext.format.writePeriod(context, data.totalSpentTime, totalCellStyle)
        }
        if (exportContext.showWorkTypes) {
            // Writes one cell per entry in `typeDurations`, in its iteration order.
            for (typeDuration in data.typeDurations) {
                exportContext.format.writePeriod(context, typeDuration.value, totalCellStyle)
            }
        }
    }
}
