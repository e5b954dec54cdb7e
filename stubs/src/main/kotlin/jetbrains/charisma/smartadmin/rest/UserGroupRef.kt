// Stand-in of the YouTrack host for the reports module: a user group as the old REST shows it.
package jetbrains.charisma.smartadmin.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.toXd

class UserGroupRef(entity: Entity) {
    val name: String = entity.toXd<XdUserGroup>().name
}
