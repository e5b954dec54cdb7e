/*
 * Groups work items into one report line per issue id, ordered by project key and then issue
 * number through the shared comparator.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.youtrack.reports.impl.time.IssueMeta
import jetbrains.youtrack.reports.impl.time.LoggedWorkItem

object ByIssueGrouping : LineGrouping {
    override val id = "issue"

    override val comparator = IssueBasedLineComparator

    override fun newLine(
        groupName: String,
        item: LoggedWorkItem,
        issueMeta: IssueMeta?
    ) = TimeReportLineView(
        issueId = item.issueId,
        issueSummary = item.issueSummary,
        groupName = groupName
    ).apply {
        // Without issue metadata, both value lists are left empty rather than null.
        fieldValues = issueMeta?.values ?: emptyList()
        periodValues = issueMeta?.periodValues ?: emptyList()
    }

    override fun keyOf(item: LoggedWorkItem) = item.issueId
}
