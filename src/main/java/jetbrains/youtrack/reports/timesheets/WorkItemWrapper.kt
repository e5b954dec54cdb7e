/*
 * Pairs a work item with the issue it is attached to, so the two travel together.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

class WorkItemWrapper(val workItem: XdIssueWorkItem,
                      val attachedIssue: XdIssue)
