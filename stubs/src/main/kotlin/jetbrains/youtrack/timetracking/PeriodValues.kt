// Stand-in of the YouTrack host for the reports module: periods of work time and their texts.
package jetbrains.youtrack.timetracking

/** A number of work minutes. */
class TimePeriod(val minutes: Int)

fun Int.toTimePeriod() = TimePeriod(this)

class PeriodValueService {
    /** Short form, e.g. "1w 2d 3h 30m"; with HOURS_MINUTES in hours and minutes only, e.g. "42h 30m". */
    fun format(minutes: Int, format: jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat? = null): String = when (format) {
        null -> workTimeSettings.format(minutes)
        jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat.HOURS_MINUTES ->
            listOfNotNull((minutes / 60).takeIf { it > 0 }?.let { "${it}h" }, (minutes % 60).takeIf { it > 0 || minutes < 60 }?.let { "${it}m" }).joinToString(" ")
    }

    /** Long form, e.g. "1 week 2 days 3 hours 30 minutes". */
    fun fullFormat(period: TimePeriod): String = format(period.minutes).split(" ").joinToString(" ") { part ->
        val n = part.dropLast(1)
        val unit = mapOf('w' to "week", 'd' to "day", 'h' to "hour", 'm' to "minute").getValue(part.last())
        "$n $unit" + if (n == "1") "" else "s"
    }
}

val periodValueService = PeriodValueService()
