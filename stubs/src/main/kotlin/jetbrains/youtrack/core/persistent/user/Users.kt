// Stand-in of the YouTrack host for the reports module: users and groups (with the all-users group).
package jetbrains.youtrack.core.persistent.user

import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd
import jetbrains.exodus.query.Predicate

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.contains
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdUser(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUser>("User", TransientStoreContainer)

    var login by xdRequiredStringProp(unique = true)
    var fullName by xdStringProp()
    val visibleName: String get() = fullName ?: login
    /** Time zone id (e.g. "Europe/Berlin"); UTC when unset. */
    var timeZoneId by xdStringProp()
    val generalProfile get() = jetbrains.charisma.service.userProfileService.getGeneralUserProfile(this)
    /** The user's personal data was removed: reports show an anonymous user. */
    var anonymized by xdBooleanProp()
    /** An administrator holds every permission. */
    var admin by xdBooleanProp()
    /** Groups the user was added to; the all-users group holds every user without a link. */
    val groups by xdLink0_N(XdUserGroup)

    /** The guest: the user of requests without a sign-in. */
    val isGuest: Boolean get() = login == "guest"

    val userGroupsExcludingAllUserGroups get() = groups.query(XdUserGroup::allUsersGroup ne true)

    fun isInGroup(group: XdUserGroup) = group.allUsersGroup || groups.contains(group)
}

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup", TransientStoreContainer)

    var name by xdRequiredStringProp(unique = true)
    var allUsersGroup by xdBooleanProp()

    /** The members: every user for the all-users group. */
    val users: XdQuery<XdUser> get() = XdUser.all().query(Predicate { it.toXd<XdUser>().isInGroup(this) })
}
