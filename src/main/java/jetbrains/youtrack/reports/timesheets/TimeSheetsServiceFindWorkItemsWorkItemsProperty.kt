/*
 * Maps an issue to its _workItems link, a mutable query of its work items, so it can be passed
 * where a function is expected.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence._workItems
import kotlinx.dnq.query.XdMutableQuery

object TimeSheetsServiceFindWorkItemsWorkItemsProperty : (XdIssue) -> XdMutableQuery<XdBaseWorkItem> {
    override fun invoke(it: XdIssue): XdMutableQuery<XdBaseWorkItem> {
        return it._workItems
    }
}
