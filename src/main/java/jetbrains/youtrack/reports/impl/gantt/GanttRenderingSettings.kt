/*
 * Registers Gantt report rendering under its name and display-name key; exporting its data is not
 * supported.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import org.springframework.stereotype.Service

@Service
class GanttRenderingSettings :
    YoutrackReportRenderingSettings("GanttReport", "GanttReport.Display_Name") {
    override fun getExportDataSource(report: XdReport<*>): ExportDataSource {
        // Every call throws, so no export data source exists for this report type.
        throw UnsupportedOperationException()
    }
}
