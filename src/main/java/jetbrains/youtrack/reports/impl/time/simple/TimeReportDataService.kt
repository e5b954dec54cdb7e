package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.youtrack.gaprest.filters.getGapRequest
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

/**
 * The bean is looked up on every access rather than cached.
 */
val timeReportDataService: TimeReportDataService
    get() = ServiceLocator.getBean("timeReportDataService") as TimeReportDataService

@Service("timeReportDataService")
class TimeReportDataService {
    // The id of the line grouping the request asks for ("line"); lines per user only where the report is not grouped by user
    fun findGrouping(report: XdTimeReport): String {
        // A missing request, or a missing or unknown "line" parameter, falls back to lines by
        // issue.
        val id = TimeReportDataView.findGrouping(getGapRequest()?.getParameter("line")).id
        return if (id == ByUserGrouping.id && !report.availablePerUser) ByIssueGrouping.id else id
    }

    fun newDataView(report: XdTimeReport, json: LoggedWorkJson): TimeReportDataView {
        // groups by work type, author or date hold no issue estimations
        val workItemGrouping = report.anotherGroupBy != null && report.anotherGroupBy != XdTimeReportGroupType.PARENT_ISSUE
        // findGrouping returns an id, which is resolved back to its LineGrouping here.
        return TimeReportDataViewImpl(TimeReportDataView.findGrouping(findGrouping(report)), workItemGrouping, json, report.authors.asSequence())
    }
}
