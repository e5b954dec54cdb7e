/*
 * Splits the range into month ticks starting on day one of from's month, keeping its time of day.
 * TicksBuilder then clamps the first interval back to from.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import org.joda.time.DateTime
import org.joda.time.Months

class MonthsTicksBuilder(from: DateTime, to: DateTime) : TicksBuilder(from, to) {
    override fun size(): Int {
        return Months.monthsBetween(this.from, this.to).months
    }

    override fun DateTime.nextTick(): DateTime {
        return this.plusMonths(1)
    }
    override fun startPoint(): DateTime {
        return this.from.dayOfMonth().withMinimumValue()
    }
}
