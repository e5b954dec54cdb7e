/*
 * Builds daily ticks: the count is the whole days between from and to, starting at from and
 * stepping one day.
 */
package jetbrains.youtrack.reports.timesheets

import org.joda.time.DateTime
import org.joda.time.Days

class DayTicksBuilder(from: DateTime, to: DateTime) : TicksBuilder(from, to) {
    override fun size() = Days.daysBetween(from, to).days

    override fun startPoint() = from

    override fun DateTime.nextTick(): DateTime = plusDays(1)
}
