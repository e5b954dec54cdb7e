/*
 * Labels day-indexed values with dates: implementers supply a zone id and a start time in
 * milliseconds, and the value at index i gets the date of from plus i days.
 */
package jetbrains.youtrack.reports.impl.agile

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

interface TimeConverting {
    val zoneId: String
    val from: Long
    fun findZone(): DateTimeZone = DateTimeZone.forID(zoneId)

    fun <V> convert(values: List<V>): List<Pair<String, V>> {
        val zone = findZone()
        // one day in milliseconds
        val stepMillis = 86400000L
        // Index 2 is labelled with the date of from + 172800000 ms, formatted in the zone found
        // once above.
        return values.mapIndexed { i, statisticValue ->
            this.convert(from + i * stepMillis, zone) to statisticValue
        }
    }

    /**
     * Called alone, this overload looks up the zone again on each call.
     */
    fun convert(value: Long, zone: DateTimeZone = findZone()): String {
        return DateTime(value, zone).toString(SIMPLE_DATE_FORMATTER)
    }

    companion object {
        private val SIMPLE_DATE_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd")
    }
}
