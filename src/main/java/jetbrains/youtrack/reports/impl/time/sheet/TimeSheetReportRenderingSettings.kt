/*
 * Builds the time sheet export source from a report's already computed data. The data, grouping,
 * time format, scale, user view flag, name and base URL are passed to TimeSheetExportDataSource;
 * when no data is available, exportNotReady() supplies the result.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.gaprest.filters.getGapRequest
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.time.TimeFormat
import jetbrains.youtrack.reports.getReportsService

import org.springframework.stereotype.Service

@Service
internal class TimeSheetReportRenderingSettings :
  YoutrackReportRenderingSettings("TimeSheetReport", "TimeSheetReport.Display_Name") {
  override fun getExportDataSource(report: XdReport<*>): ExportDataSource {
    // Any report that is not a time sheet report makes this cast throw.
    val timeSheetReport = report as XdTimeSheetReport
    // Trailing slashes are stripped once here, so the URL getter returns this same value on every
    // call.
    val baseUrl = xdNotificationsConfig.baseUrl.trimEnd('/')

    return (getReportsService().tryGetData(report) as TimeSheetDataJson?)?.let {
      // User view is on when the request has a userView parameter with any value, so
      // userView=false still counts; it is off without a request.
      TimeSheetExportDataSource(it, timeSheetReport.hasGrouping, TimeFormat.fromRequest(), timeSheetReport.scale,
                                getGapRequest()?.getParameter("userView") != null, report.name) { baseUrl }
    } ?: exportNotReady()
  }
}
