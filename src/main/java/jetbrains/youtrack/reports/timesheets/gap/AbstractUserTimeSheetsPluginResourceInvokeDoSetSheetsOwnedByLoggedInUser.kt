/*
 * Query condition that keeps time sheets owned by the logged-in user. doSet uses it to delete that
 * user's sheets before creating the new ones.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal object AbstractUserTimeSheetsPluginResourceInvokeDoSetSheetsOwnedByLoggedInUser : (FilteringContext, XdTimeSheet) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdTimeSheet): XdSearchingNode {
        return with(filter) { it.owner eq loggedInUser }
    }
}
