package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

object TimeSheetsServiceFindWorkItemsClosure2 : (XdIssueWorkItem) -> WorkItemWrapper {
    override fun invoke(it: XdIssueWorkItem): WorkItemWrapper {
        return WorkItemWrapper(it, it.issue)
    }
}
