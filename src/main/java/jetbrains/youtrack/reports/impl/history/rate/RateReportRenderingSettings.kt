/*
 * Exports a rate report's stored data as a table. getExportDataSource casts the report to
 * XdRateReport and wraps it in RateReportDataSource, which loads the computed data once when built
 * and then serves it row by row. Both subclasses in this package only pass a type name and a
 * display-name localization id. The header gives a timestamp column and one column per series,
 * using the series ids held in the data.
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.export.ReportExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport

abstract class RateReportRenderingSettings(type: String, typeDisplayNameLocalizationId: String) : YoutrackReportRenderingSettings(type, typeDisplayNameLocalizationId) {

    /**
     * The report must be an XdRateReport, since the cast throws a ClassCastException for any other
     * report type.
     */
    override fun getExportDataSource(report: XdReport<*>): ExportDataSource {
        return RateReportDataSource(report as XdRateReport)
    }

    /**
     * Keeps a cursor over three parallel lists: timestamps, positiveSeries and negativeSeries.
     * Each row index reads one element from each list.
     */
    inner class RateReportDataSource(report: XdRateReport) : ReportExportDataSource<XdRateReport>(report) {
        private val data: RateReportDataJson

        private var rowCounter: Int = 0

        init {
            // Reads the data only once, when the source is built, so every later row comes from
            // this one snapshot.
            val json = reportsService.tryGetData(report)
            if (json == null) {
                exportNotReady()
            }
            data = json as RateReportDataJson
        }

        override fun writeHeader(context: DataExportWriter) {
            context.writeString("Timestamp")
            context.writeString(data.positiveSeriesId)
            context.writeString(data.negativeSeriesId)
        }

        override fun hasNextDataRow(context: DataExportWriter): Boolean {
            // Row count follows timestamps.size only, so both series lists must be at least that
            // long. For example, three timestamps give rows 0, 1 and 2, and then this returns
            // false.
            return rowCounter < data.timestamps.size
        }

        override fun writeDataRow(context: DataExportWriter) {
            context.writeDate(data.timestamps[rowCounter])
            context.writeInteger(data.positiveSeries[rowCounter])
            context.writeInteger(data.negativeSeries[rowCounter])

            // This is the only place the cursor moves forward. Each writeDataRow call must
            // therefore come after a true hasNextDataRow.
            ++rowCounter
        }
    }
}
