// Stand-in of the YouTrack host for the reports module: users and groups (with the all-users group).
package jetbrains.youtrack.core.persistent.user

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
    /** Time zone id (e.g. "Europe/Berlin"); UTC when unset. */
    var timeZoneId by xdStringProp()
    /** An administrator holds every permission. */
    var admin by xdBooleanProp()
    /** Groups the user was added to; the all-users group holds every user without a link. */
    val groups by xdLink0_N(XdUserGroup)

    fun isInGroup(group: XdUserGroup) = group.allUsersGroup || groups.contains(group)
}

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup", TransientStoreContainer)

    var name by xdRequiredStringProp(unique = true)
    var allUsersGroup by xdBooleanProp()
}
