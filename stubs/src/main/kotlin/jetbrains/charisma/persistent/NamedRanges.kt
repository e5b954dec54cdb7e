// Stand-in of the YouTrack host for the reports module: named date ranges and the logged-in user under its charisma name.
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

/** Periods computed by [jetbrains.charisma.parser.DateFieldService.findDatePeriod]. */
class XdNamedRange(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdNamedRange>("NamedRange", TransientStoreContainer) {
        val THIS_WEEK by enumField { }
        val LAST_WEEK by enumField { }
        val THIS_MONTH by enumField { }
        val LAST_MONTH by enumField { }
        val THIS_YEAR by enumField { }
        val LAST_YEAR by enumField { }
    }
}

val xdLoggedInUser: XdUser get() = loggedInUser

val currentUser: XdUser get() = loggedInUser
