/*
 * Builds monthly ticks, stepping one month from the first day of the starting month.
 */
package jetbrains.youtrack.reports.timesheets

import org.joda.time.DateTime
import org.joda.time.Months

class MonthsTicksBuilder(from: DateTime, to: DateTime) : TicksBuilder(from, to) {
    override fun size() = Months.monthsBetween(from, to).months

    /**
     * Only the day is reset, so 15 March 10:00 becomes 1 March 10:00.
     */
    override fun startPoint(): DateTime = from.dayOfMonth().withMinimumValue()

    override fun DateTime.nextTick(): DateTime = plusMonths(1)
}
