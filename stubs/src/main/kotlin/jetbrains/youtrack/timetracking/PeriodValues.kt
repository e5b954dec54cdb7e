// Stand-in of the YouTrack host for the reports module: periods of work time and their texts.
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.timetracking.persistence.toMinutes
import org.joda.time.Period

/** Work minutes as a period of work weeks, days, hours and minutes (a week is the work days of a week, a day the work minutes of a day). */
fun Int.toTimePeriod(): Period = workTimeSettings.let { s ->
    val aWeek = s.minutesADay * s.daysAWeek
    val weeks = if (aWeek > 0) this / aWeek else 0
    val days = if (s.minutesADay > 0) (this - weeks * aWeek) / s.minutesADay else 0
    val rest = this - weeks * aWeek - days * s.minutesADay
    Period(0, 0, weeks, days, rest / 60, rest % 60, 0, 0)
}

class PeriodValueService {
    /** Short form, e.g. "1w 2d 3h 30m"; with HOURS_MINUTES in hours and minutes only, e.g. "42h 30m". */
    fun format(minutes: Int, format: jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat? = null): String = when (format) {
        null -> workTimeSettings.format(minutes)
        jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat.HOURS_MINUTES ->
            listOfNotNull((minutes / 60).takeIf { it > 0 }?.let { "${it}h" }, (minutes % 60).takeIf { it > 0 || minutes < 60 }?.let { "${it}m" }).joinToString(" ")
    }

    /** Long form, e.g. "1 week 2 days 3 hours 30 minutes". */
    fun fullFormat(period: Period): String = format(period.toMinutes()).split(" ").joinToString(" ") { part ->
        val n = part.dropLast(1)
        val unit = mapOf('w' to "week", 'd' to "day", 'h' to "hour", 'm' to "minute").getValue(part.last())
        "$n $unit" + if (n == "1") "" else "s"
    }
}

val periodValueService = PeriodValueService()
