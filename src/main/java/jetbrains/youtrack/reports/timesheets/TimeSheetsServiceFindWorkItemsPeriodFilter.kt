/*
 * Query condition that keeps work items whose date lies between fromInUTC and tillInUTC. Whether
 * the ends are included is decided by between.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

class TimeSheetsServiceFindWorkItemsPeriodFilter(val fromInUTC: Long, val tillInUTC: Long) : (FilteringContext, XdIssueWorkItem) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdIssueWorkItem): XdSearchingNode {
        return filter.between(it.date, fromInUTC to tillInUTC)
    }
}
