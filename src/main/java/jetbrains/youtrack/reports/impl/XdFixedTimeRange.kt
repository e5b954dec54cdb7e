/*
 * A time range with fixed `from` and `to` bounds in epoch milliseconds, kept in the transient
 * store.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.RangeDatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.timezone
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLongProp
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class XdFixedTimeRange(entity: Entity) : XdAbstractTimeRange(entity) {

    var from by xdLongProp()
    var to by xdLongProp()

    companion object : XdNaturalEntityType<XdFixedTimeRange>("FixedTimeRange", TransientStoreContainer)

    /**
     * The bounds are read as UTC wall-clock fields and moved into the user's zone with the same
     * fields, so 00:00 UTC becomes 00:00 local. With no logged-in user the zone is null, which
     * Joda treats as the default zone.
     */
    override fun getRange(now: Long): DatePeriod {
        val timezone = loggedInUserOrNull?.timezone()
        return RangeDatePeriod(
                DateTime(from, DateTimeZone.UTC).withZoneRetainFields(timezone).millis,
                DateTime(to, DateTimeZone.UTC).withZoneRetainFields(timezone).millis
        )
    }
}
