/*
 * Keeps a sorted map with one bucket per day, keyed by day-start millis counted from from;
 * subclasses supply buckets via createDayData and must set from and till before calling init or
 * toDayStart.
 */
package jetbrains.youtrack.reports.impl.history

import java.util.SortedMap
import java.util.TreeMap

import jetbrains.charisma.parser.date.DatePeriod

import kotlin.properties.Delegates

abstract class DayDistributedDataBuilder<D>(
        protected var now: Long
) {

    companion object {
        const val MILLIS_PER_DAY = 86400000L
    }

    protected var from: Long by Delegates.notNull()
    protected var till: Long by Delegates.notNull()

    protected var data: SortedMap<Long, D> = TreeMap()

    /**
     * Rounds the period up to whole days: from 0 to 1.5 days gives days 1 and till 2 days, so
     * there are two buckets.
     */
    constructor(period: DatePeriod, now: Long) : this(now) {
        val from = period.from
        val to = period.to
        val days = (to - from) / MILLIS_PER_DAY
        this.from = from
        till = from + MILLIS_PER_DAY * (days + 1)
    }

    // Creates an empty bucket for every day in [from, till)
    protected fun init() {
        var day = from
        while (day < till) {
            data[day] = createDayData()
            day += MILLIS_PER_DAY
        }
    }

    /**
     * Truncates toward from, so a time before from maps to a later day start.
     */
    protected fun Long.toDayStart(): Long {
        val days = (this - from) / MILLIS_PER_DAY
        return from + MILLIS_PER_DAY * days
    }

    @JvmName("toDayStartOf")
    protected fun toDayStart(time: Long): Long = time.toDayStart()

    protected abstract fun createDayData(): D
}
