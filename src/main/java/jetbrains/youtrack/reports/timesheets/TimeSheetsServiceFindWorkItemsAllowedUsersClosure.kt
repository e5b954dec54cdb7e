package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdMutableQuery

object TimeSheetsServiceFindWorkItemsAllowedUsersClosure : (XdUserGroup) -> XdMutableQuery<XdUser> {
    override fun invoke(it: XdUserGroup): XdMutableQuery<XdUser> {
        return it.users
    }
}
