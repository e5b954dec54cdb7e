/*
 * Work-item filter that checks access for the time sheet's owner. Each answer is cached in the
 * shared map per work item, so a repeated item is checked only once.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.XdEntity

class TimeSheetsServiceFindWorkItemsAccessFilter(
        val securityCache: HashMap<XdEntity, Boolean>,
        val timeSheet: TimeSheet
) : (XdIssueWorkItem) -> Boolean {
    override fun invoke(it: XdIssueWorkItem): Boolean {
        return securityCache.getOrPut(it) {
            security.isAccessible(it, owner = timeSheet.owner)
        }
    }
}
