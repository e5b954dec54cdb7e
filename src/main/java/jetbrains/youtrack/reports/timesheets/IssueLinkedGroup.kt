/*
 * Wraps an issue so that a time-sheet group can link to it.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.issue.XdIssue

data class IssueLinkedGroup(val issue: XdIssue)
