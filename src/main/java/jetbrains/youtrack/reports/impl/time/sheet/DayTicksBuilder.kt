/*
 * Splits the range into one-day ticks starting exactly at from; the day count only presizes the
 * result list.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import org.joda.time.DateTime
import org.joda.time.Days

class DayTicksBuilder(from: DateTime, to: DateTime) : TicksBuilder(from, to) {
    override fun size(): Int {
        return Days.daysBetween(this.from, this.to).days
    }

    override fun DateTime.nextTick(): DateTime {
        return this.plusDays(1)
    }
    override fun startPoint(): DateTime {
        return this.from
    }
}
