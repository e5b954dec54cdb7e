/*
 * Query condition that keeps project pins which are pinned and belong to the given user. It is
 * used to find the projects whose shared time sheets are listed.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class AbstractUserTimeSheetsPluginResourceInvokeGetAllPinsOfUser(private val user: XdUser) : (FilteringContext, XdProjectPin) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdProjectPin): XdSearchingNode {
        return with(filter) { (it.pinned eq true).and(it.user eq user) }
    }
}
