/*
 * Every issue contributes 1, so the aggregate counts issues.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue

internal class IssueCountAccessor : IntAccessor() {
    override fun getValue(issue: XdIssue): Int = 1
}
