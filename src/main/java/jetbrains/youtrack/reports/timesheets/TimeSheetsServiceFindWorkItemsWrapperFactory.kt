/*
 * Pairs each work item with its issue in a WorkItemWrapper.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

object TimeSheetsServiceFindWorkItemsWrapperFactory : (XdIssueWorkItem) -> WorkItemWrapper {
    override fun invoke(it: XdIssueWorkItem): WorkItemWrapper {
        return WorkItemWrapper(it, it.issue)
    }
}
