// Stand-in of the YouTrack host for the reports module: the all-users group and date grouping options.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

/** The group every user belongs to; created on first use. */
val xdAllUsersGroup: XdUserGroup
    get() = XdUserGroup.filter { it.allUsersGroup eq true }.firstOrNull()
            ?: XdUserGroup.new { name = "All Users"; allUsersGroup = true }

class XdDateGroupingOption(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdDateGroupingOption>("DateGroupingOption", TransientStoreContainer) {
        val DAY by enumField { }
        val WEEK by enumField { }
        val MONTH by enumField { }
        val YEAR by enumField { }
    }
}
