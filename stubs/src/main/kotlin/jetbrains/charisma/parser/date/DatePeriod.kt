// Stand-in of the YouTrack host for the reports module: date periods.
package jetbrains.charisma.parser.date

/** Millis from [from] to [to], both included. */
interface DatePeriod {
    val from: Long
    val to: Long
}

data class RangeDatePeriod(override val from: Long, override val to: Long) : DatePeriod
