/*
 * Query condition that keeps time sheets with no owner whose projects include any of the given
 * pinned projects. The project list is fixed when the condition is created.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class AbstractUserTimeSheetsPluginResourceInvokeGetAllSharedSheetsOfPinnedProjects(private val pinnedProjects: List<XdProject>) : (FilteringContext, XdTimeSheet) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdTimeSheet): XdSearchingNode {
        return with(filter) { (it.owner eq null).and(it.projects containsIn pinnedProjects) }
    }
}
