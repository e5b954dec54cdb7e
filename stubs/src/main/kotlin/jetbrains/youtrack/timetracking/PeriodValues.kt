// Stand-in of the YouTrack host for the reports module: periods of work time and their texts.
package jetbrains.youtrack.timetracking

/** A number of work minutes. */
class TimePeriod(val minutes: Int)

fun Int.toTimePeriod() = TimePeriod(this)

class PeriodValueService {
    /** Short form, e.g. "1w 2d 3h 30m". */
    fun format(minutes: Int): String = workTimeSettings.format(minutes)

    /** Long form, e.g. "1 week 2 days 3 hours 30 minutes". */
    fun fullFormat(period: TimePeriod): String = format(period.minutes).split(" ").joinToString(" ") { part ->
        val n = part.dropLast(1)
        val unit = mapOf('w' to "week", 'd' to "day", 'h' to "hour", 'm' to "minute").getValue(part.last())
        "$n $unit" + if (n == "1") "" else "s"
    }
}

val periodValueService = PeriodValueService()
