// Stand-in of the YouTrack host for the reports module: beans told when users or groups are merged or deleted.
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

interface UserMergeHandler {
    /** Handlers run in ascending priority. */
    val priority: Int

    fun userMerged(from: XdUser, into: XdUser)

    fun userDeleted(deleted: XdUser, successor: XdUser)
}

interface UserGroupMergeHandler {
    fun hasUsages(group: XdUserGroup): Boolean

    fun groupMerged(from: XdUserGroup, to: XdUserGroup)

    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)
}
