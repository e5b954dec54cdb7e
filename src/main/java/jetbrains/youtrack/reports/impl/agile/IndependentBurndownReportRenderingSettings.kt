/*
 * Registers burndown report rendering under the BurndownReport key with its display-name key;
 * export is not supported, so asking for an export data source throws
 * UnsupportedOperationException.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import org.springframework.stereotype.Service

@Service
class IndependentBurndownReportRenderingSettings : YoutrackReportRenderingSettings("BurndownReport", "BurndownReport.Display_Name") {
    override fun getExportDataSource(report: XdReport<*>): ExportDataSource {
        throw UnsupportedOperationException()
    }
}
