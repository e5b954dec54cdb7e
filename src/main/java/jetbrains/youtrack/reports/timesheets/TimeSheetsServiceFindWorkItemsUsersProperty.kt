/*
 * Maps a user group to its query of users, so it can be used where a mapping function is expected.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery

object TimeSheetsServiceFindWorkItemsUsersProperty : (XdUserGroup) -> XdQuery<XdUser> {
    override fun invoke(it: XdUserGroup): XdQuery<XdUser> {
        return it.users
    }
}
