/*
 * Splits the range into week ticks starting on Monday of from's ISO week. TicksBuilder later
 * clamps the first interval back to from.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import org.joda.time.DateTime
import org.joda.time.Weeks

class WeeksTicksBuilder(from: DateTime, to: DateTime) : TicksBuilder(from, to) {
    override fun size(): Int {
        return Weeks.weeksBetween(this.from, this.to).weeks
    }

    override fun DateTime.nextTick(): DateTime {
        return this.plusWeeks(1)
    }

    override fun startPoint(): DateTime {
        return this.from.dayOfWeek().withMinimumValue()
    }
}
