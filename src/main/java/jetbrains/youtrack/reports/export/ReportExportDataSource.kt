/*
 * Serves as the base for export sources built on a report. The file name is the report's name and
 * both lifecycle hooks do nothing, which leaves the header and rows to subclasses.
 */
package jetbrains.youtrack.reports.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.impl.XdReport

abstract class ReportExportDataSource<T : XdReport<*>>(protected var report: T) : ExportDataSource {
    override val fileName: String
        get() = report.name

    override fun beforeStart(context: DataExportWriter) {
    }

    override fun beforeEnd(context: DataExportWriter) {}
}
