// Stand-in of the YouTrack host for the reports module: the gap (REST) class of user groups.
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.findSecured

open class UserGroup : DatabaseEntity() {
    override val xdEntity: XdUserGroup by entityDelegate()

    val name: String get() = xdEntity.name
    val allUsersGroup: Boolean get() = xdEntity.allUsersGroup

    companion object {
        fun findSecured(group: UserGroup): UserGroup = group.findSecured()
    }
}
