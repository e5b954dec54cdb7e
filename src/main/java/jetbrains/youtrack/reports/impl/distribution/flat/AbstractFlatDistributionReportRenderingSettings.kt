/*
 * Exports a flat distribution report as rows. getExportDataSource wraps the report in an inner
 * data source that writes a header row and then one row per column of the computed data. The data
 * source reads the report's calculated ColumnsDataJson once, when it is built. hasNextDataRow and
 * writeDataRow share a row counter, so rows are produced strictly in order.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import jetbrains.charisma.links.ILinkTypeField
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.ReportExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnJson
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.writeSummary
import jetbrains.youtrack.reports.impl.distribution.writeValueType
import jetbrains.youtrack.reports.reportsService

abstract class AbstractFlatDistributionReportRenderingSettings
(type: String,
 typeDisplayNameLocalizationId: String) :
        YoutrackReportRenderingSettings(type, typeDisplayNameLocalizationId) {

    override fun getExportDataSource(report: XdReport<*>): ExportDataSource {
        return FlatDistributionReportDataSource(report as XdFlatDistributionReport)
    }

    inner class FlatDistributionReportDataSource(report: XdFlatDistributionReport)
    :ReportExportDataSource<XdFlatDistributionReport>(report) {
        val data: ColumnsDataJson
        private val columns: List<ColumnJson>
        private val issueBasedReport: Boolean
        private var counter = 0

        init {
            // Construction fails through exportNotReady when the reports service has no computed
            // data for the report yet.
            data = reportsService.tryGetData(report) as ColumnsDataJson? ?: exportNotReady()
            columns = data.columns
            // When the x axis is a link field, each row stands for an issue, so both the header
            // and every row get an extra Summary cell.
            issueBasedReport = report.xReportAxis.field is ILinkTypeField
        }

        override fun writeHeader(context: DataExportWriter) {
            val field = report.xReportAxis.field
            if (issueBasedReport) {
                context.writeString((field as ILinkTypeField).link.capitalizedRole)
                context.writeString("Summary")
            } else {
                // A null axis field gives the literal Undefined_field as the header.
                val presentation = field?.presentation ?: "Undefined_field"
                context.writeString(presentation)
            }
            context.writeString("Count")
        }

        override fun hasNextDataRow(context: DataExportWriter): Boolean {
            return counter < columns.size
        }

        override fun writeDataRow(context: DataExportWriter) {
            // Takes the column at the counter's index and then advances the counter. With three
            // columns, calls return columns 0, 1 and 2, and after that hasNextDataRow returns
            // false.
            val column = columns.drop(counter++).first();
            context.writeString(column.displayName)
            if (issueBasedReport) {
                context.writeSummary(column)
            }
            context.writeValueType(data.valueType, column.size)
        }
    }
}
