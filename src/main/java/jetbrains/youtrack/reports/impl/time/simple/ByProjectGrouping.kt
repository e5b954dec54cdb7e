/*
 * Groups work items by the project key taken from their issue id, and builds each line from the
 * project found by that key, showing its short name and full name.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.reports.impl.time.IssueMeta
import jetbrains.youtrack.reports.impl.time.LoggedWorkItem

object ByProjectGrouping : LineGrouping {
    override val id = "project"

    override fun newLine(
        groupName: String,
        item: LoggedWorkItem,
        issueMeta: IssueMeta?
    ): TimeReportLineView {
        val projectKey = keyOf(item)
        // An unknown key aborts line creation instead of producing a line with no name.
        val project = XdProject.findByKey(projectKey) ?: error("project not found by $projectKey")
        return TimeReportLineView(
            project.shortName,
            project.name,
            groupName = groupName
        )
    }

    // The project key is the part of the issue id before the first dash
    override fun keyOf(item: LoggedWorkItem) = item.issueId.split("-").first()
}
