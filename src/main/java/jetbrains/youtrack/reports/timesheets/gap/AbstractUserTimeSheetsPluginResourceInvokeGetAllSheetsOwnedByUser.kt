/*
 * Query condition that keeps time sheets whose owner is the given user. It is the base query for a
 * user's own sheets.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class AbstractUserTimeSheetsPluginResourceInvokeGetAllSheetsOwnedByUser(private val user: XdUser) : (FilteringContext, XdTimeSheet) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdTimeSheet): XdSearchingNode {
        return with(filter) { it.owner eq user }
    }
}
