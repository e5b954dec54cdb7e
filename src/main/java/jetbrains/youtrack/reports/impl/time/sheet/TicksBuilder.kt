/*
 * Turns a from-to range into consecutive millisecond intervals whose ends are inclusive.
 * Subclasses choose the first tick, the step and a capacity hint.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import org.joda.time.DateTime

abstract class TicksBuilder(val from: DateTime, val to: DateTime) {
    abstract fun size(): Int
    abstract fun DateTime.nextTick(): DateTime
    abstract fun startPoint(): DateTime

    fun populate(): List<Pair<Long, Long>> {
        var lastTick: DateTime = startPoint()
        val result: MutableList<Pair<Long, Long>> = ArrayList(size())
        var index = 0
        // The loop steps while a tick is not after to, so the last interval holds to. For example,
        // Monday to Wednesday midnight by days yields three intervals. startPoint must not be
        // after to.
        while (lastTick.millis <= this.to.millis) {
            val previousTick = lastTick
            lastTick = lastTick.nextTick()
            result.add(index, Pair(previousTick.millis, lastTick.millis - 1))
            index += 1
        }

        // clamp the first and last ranges to the requested bounds
        result[0] = Pair(this.from.millis, result[0].second)
        // Stretches the last interval to one millisecond before the next day, covering all of to's
        // day.
        result[result.size - 1] = Pair(result[result.size - 1].first, this.to.plusDays(1).millis - 1)
        return result
    }
}
