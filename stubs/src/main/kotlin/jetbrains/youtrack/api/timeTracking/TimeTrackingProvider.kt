// Stand-in of the YouTrack host for the reports module: the work calendar as the time tracking plugin offers it.
package jetbrains.youtrack.api.timeTracking

import jetbrains.youtrack.timetracking.workTimeSettings
import org.joda.time.DateTimeZone
import org.joda.time.Period

/** Reads the global work time settings. */
class TimeTrackingProvider {
    fun isWorkDay(timestamp: Long, zone: DateTimeZone): Boolean = workTimeSettings.isWorkDay(timestamp, zone)

    /** Work minutes as a period. */
    fun getPeriod(minutes: Int): Period = Period.minutes(minutes)

    val minutesPerDay: Int get() = workTimeSettings.minutesADay

    val daysAWeek: Int get() = workTimeSettings.daysAWeek
}

val timeTrackingProvider = TimeTrackingProvider()
