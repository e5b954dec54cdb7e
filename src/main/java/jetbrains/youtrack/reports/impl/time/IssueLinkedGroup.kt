/*
 * Carries the readable issue behind an issue-based report bucket.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.core.persistent.issue.XdIssue

data class IssueLinkedGroup(val issue: XdIssue)
