/*
 * Registers matrix-report export as a Spring service and turns a report's stored data into rows
 * for a DataExportWriter. The inner data source loads the data once, when it is created, then
 * writes a header of x-column names and one row per y column. It consumes the y columns as it
 * goes. When the y axis field is a link type, the header and every row carry one extra column for
 * a summary.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix

import jetbrains.charisma.links.ILinkTypeField
import jetbrains.charisma.main.isNotEmpty
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.ReportExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnJson
import jetbrains.youtrack.reports.impl.distribution.writeSummary
import jetbrains.youtrack.reports.impl.distribution.writeValueType
import jetbrains.youtrack.reports.reportsService

import org.springframework.stereotype.Service

@Service
class MatrixReportRenderingSettings : YoutrackReportRenderingSettings("issueDistribution", "MatrixReport.Display_Name") {
    override fun getExportDataSource(report: XdReport<*>): ExportDataSource = MatrixReportDataSource(report as XdMatrixReport)

    inner class MatrixReportDataSource(report: XdMatrixReport) : ReportExportDataSource<XdMatrixReport>(report) {
        private val data: MatrixReportDataJson = reportsService.tryGetData(report) ?: exportNotReady()
        private val xColumns: Iterable<ColumnJson> = data.xcolumns
        // A var because writeDataRow replaces it with the remaining columns after each row, so it
        // serves as the row cursor.
        private var yColumns: Iterable<ColumnJson> = data.ycolumns
        private val issueBasedYColumns = report.yReportAxis.field is ILinkTypeField

        override fun writeHeader(context: DataExportWriter) {
            context.writeEmptyValue()
            // The extra blank header cell sits above the per-row summary that link-type y axes
            // add, which keeps the columns aligned.
            if (issueBasedYColumns) {
                context.writeEmptyValue()
            }

            for (column in xColumns) {
                context.writeString(column.displayName)
            }
        }

        // Rows end once every y column has been written.
        override fun hasNextDataRow(context: DataExportWriter) = isNotEmpty(yColumns)

        override fun writeDataRow(context: DataExportWriter) {
            // first() throws on an empty list, so callers must check hasNextDataRow before each
            // call.
            val yColumn = yColumns.first()
            yColumns = yColumns.drop(1)
            context.writeString(yColumn.displayName)

            if (issueBasedYColumns) {
                context.writeSummary(yColumn)
            }

            // Cells follow the header's x-column order, so each value lands under its own column
            // name.
            for (column in xColumns) {
                context.writeValueType(data.valueType, data.getCount(column, yColumn))
            }
        }
    }
}
