// Stand-in of the YouTrack host for the reports module: dates across time zones.
package jetbrains.youtrack.api.dates

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/** The last millisecond of the day that [time] falls on in [zone]. */
fun getDateFinishInTimezone(time: Long, zone: DateTimeZone): Long =
    DateTime(time, zone).withTimeAtStartOfDay().plusDays(1).millis - 1

/** The instant that shows in [to] the same wall-clock time as this instant shows in [from]. */
fun Long.shiftTimeToZone(from: DateTimeZone, to: DateTimeZone): Long =
    to.convertLocalToUTC(from.convertUTCToLocal(this), false)

/** The start in UTC of the date that this instant falls on in [zone]. */
fun Long.getSameDateStartInUTC(zone: DateTimeZone): Long =
    LocalDate(this, zone).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
