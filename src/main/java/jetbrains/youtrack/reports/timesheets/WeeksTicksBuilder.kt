/*
 * Builds weekly ticks starting on the Monday of the week that contains from, each one week apart.
 */
package jetbrains.youtrack.reports.timesheets

import org.joda.time.DateTime
import org.joda.time.Weeks

internal class WeeksTicksBuilder(from: DateTime, to: DateTime) : TicksBuilder(from, to) {

    override fun startPoint(): DateTime = from.dayOfWeek().withMinimumValue()

    /**
     * Counts whole weeks only, so dates 13 days apart give 1.
     */
    override fun size(): Int = Weeks.weeksBetween(from, to).weeks

    override fun DateTime.nextTick(): DateTime = plusWeeks(1)

}
