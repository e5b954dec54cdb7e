// Stand-in of the YouTrack host for the reports module: the gap (REST) class of users.
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.findSecured

open class User : DatabaseEntity() {
    override val xdEntity: XdUser by entityDelegate()

    val login: String get() = xdEntity.login
    val fullName: String? get() = xdEntity.fullName

    companion object {
        fun findSecured(user: User): User = user.findSecured()
    }
}
