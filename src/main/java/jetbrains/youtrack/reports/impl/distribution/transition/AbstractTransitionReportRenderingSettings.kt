/*
 * Exports transition reports as two-column tables. The data source loads the report's column data
 * once, when it is built. It writes a header of the axis name and "Count", then one row per
 * column. A counter, shared by hasNextDataRow and writeDataRow, tracks the next column, so each
 * row write must follow a hasNextDataRow check that returned true.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.export.ReportExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnJson
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson

abstract class AbstractTransitionReportRenderingSettings(type: String, typeDisplayNameLocalizationId: String) : YoutrackReportRenderingSettings(type, typeDisplayNameLocalizationId) {
    override  fun getExportDataSource(report: XdReport<*>): ExportDataSource {
        return TransitionReportDataSource(report as XdAbstractTransitionReport)
    }

    /**
     * Inner class, so each instance is tied to the enclosing settings object.
     */
    inner class TransitionReportDataSource(report: XdAbstractTransitionReport) : ReportExportDataSource<XdAbstractTransitionReport>(report) {
        private val data: Iterable<ColumnJson>
        private var counter: Int = 0
        init {
            // If the service has no data yet, exportNotReady() is called instead of using an empty
            // list. A result of any other type fails the cast.
            data = (reportsService.tryGetData(report) as ColumnsDataJson?)?.columns ?: exportNotReady()
                    }

                override  fun writeHeader(context: DataExportWriter) {
            // Uses "Name" when the x axis has no field or the field has no presentation.
            val axisName = report.xAxis.field?.presentation ?: "Name"
            context.writeString(axisName)
            context.writeString("Count")
        }

                override  fun hasNextDataRow(context: DataExportWriter): Boolean {
            return counter < data.count()
        }

                override  fun writeDataRow(context: DataExportWriter) {
            // Counter starts at 0. With three columns, rows come from indexes 0, 1 and 2, then
            // hasNextDataRow returns false at 3. Each call walks the iterable from its start.
            val rowData = data.drop(counter++).first()
            context.writeString(rowData.displayName)
            context.writeInteger(rowData.size.toInt())
        }

    }

}
