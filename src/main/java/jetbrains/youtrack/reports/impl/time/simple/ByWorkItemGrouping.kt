/*
 * Gives each logged work item its own report line, keyed by work item id. The line names both the
 * issue and the author, and lines sort by issue through the shared comparator.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.youtrack.reports.impl.time.IssueMeta
import jetbrains.youtrack.reports.impl.time.LoggedWorkItem

object ByWorkItemGrouping : LineGrouping {
    override val id = "workItem"

    override fun newLine(
        groupName: String,
        item: LoggedWorkItem,
        issueMeta: IssueMeta?
    ) = TimeReportLineView(
        issueId = item.issueId,
        issueSummary = item.issueSummary,
        userVisibleName = item.authorName,
        userId = item.getAuthorIdIfAccessible(),
        userAvatarUrl = item.avatarUrl,
        groupName = groupName
    )

    override val comparator = IssueBasedLineComparator

    override fun keyOf(item: LoggedWorkItem) = item.workItemId
}
