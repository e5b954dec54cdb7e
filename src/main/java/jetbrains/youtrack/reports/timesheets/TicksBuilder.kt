package jetbrains.youtrack.reports.timesheets

import org.joda.time.DateTime

abstract class TicksBuilder(val from: DateTime, val to: DateTime) {
    abstract fun size(): Int
    abstract fun DateTime.nextTick(): DateTime
    abstract fun startPoint(): DateTime

    fun populate(): List<Pair<Long, Long>> {
        var lastTick = startPoint()
        val result = ArrayList<Pair<Long, Long>>(size())
        var index = 0

        // Each tick spans from its start to one millisecond before the next start. The clipping
        // below needs at least one tick, so startPoint() must not be after `to`.
        while (lastTick.millis <= to.millis) {
            val previousTick = lastTick
            lastTick = lastTick.nextTick()
            result.add(index++, previousTick.millis to lastTick.millis - 1)
        }
        // Clip the first and last ticks to the requested range (the last one up to the end of its day)
        result[0] = from.millis to result[0].second
        result[result.size - 1] = result[result.size - 1].first to (to.plusDays(1).millis - 1)
        return result
    }
}
