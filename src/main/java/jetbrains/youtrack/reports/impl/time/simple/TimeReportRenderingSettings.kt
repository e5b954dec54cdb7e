/*
 * Spring service that builds the export data source for a time report. It loads the report's
 * prepared logged-work JSON and reads the line grouping and the work-type and remaining-time
 * options from the current request. It then builds a data view and packs these choices into a
 * TimeReportExportContext for TimeReportDataSource.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.gaprest.filters.getGapRequest
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.TimeFormat
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.reports.impl.time.simple.export.TimeReportDataSource
import jetbrains.youtrack.reports.impl.time.simple.export.TimeReportExportContext

import org.springframework.stereotype.Service

@Service
class TimeReportRenderingSettings : YoutrackReportRenderingSettings("TimeReport", "TimeReport.Display_Name") {

    override fun getExportDataSource(report: XdReport<*>) : ExportDataSource {
        val report = report as XdTimeReport
        // Trailing slashes are trimmed so links built from the base URL do not get a double slash;
        // the value may be null.
        val baseUrl = xdNotificationsConfig.baseUrl?.trimEnd('/')
        val json = reportsService.tryGetData(report) as LoggedWorkJson?
        if(json == null) {
            exportNotReady()
        }

        val grouping = TimeReportDataView.findGrouping(getGapRequest()?.getParameter("line"))

        val showWorkTypes = getGapRequest()?.getParameter("workType")
        val showRemainingTime = getGapRequest()?.getParameter("remainingTime")

        val dataView = timeReportDataService.newDataView(report, json)
        val hasGrouping = report.hasGrouping
        // Only whether each parameter is present matters, so any value, even an empty one, turns
        // the option on.
        val hasWorkTypes = showWorkTypes != null
        val hasRemainingTime = showRemainingTime != null
        // Grouping by parent issue does not count as another group-by, and neither does a null
        // value.
        val hasAnotherGroupBy = report.anotherGroupBy != null && report.anotherGroupBy != XdTimeReportGroupType.PARENT_ISSUE

        // Work-type columns come from the sorted keys of the report-wide map, so they appear in
        // alphabetical order.
        val typeValues = dataView.typeDurations.keys.toList()
        val fieldNames = json.fieldNames
        val format = TimeFormat.fromRequest()
        // The base URL is passed as a lambda and is read only when the context calls it.
        val context = TimeReportExportContext(grouping, format, hasWorkTypes, hasRemainingTime, typeValues, fieldNames, hasGrouping, hasAnotherGroupBy, { baseUrl })
        return TimeReportDataSource(dataView, report.name, context)
    }
}
