/*
 * Builds per-day lifetime statistics for an interval report over a date period. Each issue's
 * events are paired into in/out intervals. Every interval adds one lifetime sample to each day it
 * spans up to its end, and a closed interval also counts as died on its last day. The base class's
 * init() must run first so that every day start in range has a DayData entry. build then turns
 * each day into an IntervalGroup and transposes the groups into the parallel series of
 * IntervalReportDataJson.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.dates.getSameDateStartInUTC
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.impl.history.DayDistributedDataBuilder
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.size

internal class LifetimeDataBuilder(
    private val report: XdAbstractIntervalReport,
    period: DatePeriod,
    now: Long) :
    DayDistributedDataBuilder<LifetimeDataBuilder.DayData>(period, now) {

    /**
     * A null outTime means the interval is still open; it is measured up to now and never counted
     * as died. Each full day records the age at the next day start, and the closing day records
     * the final age. Example: in at day0+2h and out at day2+5h gives 22h, 46h, then 51h, with died
     * incremented on day2.
     */
    private fun addInterval(inTime: Long, outTime: Long?) {

        val notNullOutTime = outTime ?: now
        val wasNotNow = notNullOutTime != now

        // Intervals opened before the period are clipped, so the walk starts at the first day in
        // range.
        val start = if (inTime < from) from else toDayStart(inTime)
        var dayStart = start

        while (dayStart < till) {
            val nextDayStart = dayStart + MILLIS_PER_DAY
            // The non-null assertion relies on init() having created an entry for every day start
            // in the range.
            val dayData = data[dayStart]!!

            if (notNullOutTime >= nextDayStart) {
                dayData.lifetimes.add(nextDayStart - inTime)
            } else if (notNullOutTime >= dayStart) {
                dayData.lifetimes.add(notNullOutTime - inTime)

                if (wasNotNow) {
                    ++dayData.died
                }
                break
            }

            dayStart = nextDayStart
        }
    }

    private fun collectIntervalsIntersectedRange(monitor: ReportCalculationMonitor) {

        val issues = reportsService.issuesOf(report)
        val size = issues.size()
        var step = 0
        val allowedStates = report.allowedStates

        for (issue in issues.asSequence()) {
            var outTime: Long? = null
            // Reading an issue's events stops at the first in or out event before from, and other
            // events are skipped. An out event is held until the next in event closes it into an
            // interval. An in event with no pending out opens an interval still alive now, so this
            // pairing reads events from newest to oldest.
            for (event in report.getEvents(issue)) {

                val timestamp = event.timestamp

                if (report.isOutEvent(event, allowedStates)) {
                    outTime = timestamp
                    if (timestamp >= from) {
                        continue
                    }
                } else if (report.isInEvent(event, allowedStates)) {
                    if (outTime != null) {
                        if (timestamp < till) {
                            addInterval(timestamp, outTime)
                        }
                        outTime = null
                    } else if (timestamp < till) {
                        addInterval(timestamp, null)
                    }

                    if (timestamp >= from) {
                        continue
                    }
                } else {
                    continue
                }
                break
            }

            ++step
            // With an empty issue set the loop never runs, so size is never zero here.
            monitor.progress = 100 * step / size
        }
    }

    fun build(windowSize: Int, monitor: ReportCalculationMonitor): IntervalReportDataJson {

        init()
        collectIntervalsIntersectedRange(monitor)

        val groups = ArrayList<IntervalGroup>(data.size)
        // A window size of zero falls back to 30 days. Only lifetimes within this width feed mmx
        // and mvg.
        val windowWidth = (if (windowSize == 0) GUARD_DEFAULT_WINDOW_SIZE else windowSize) * MILLIS_PER_DAY

        val timezone = report.owner.timezone()

        for ((key, value) in data) {
            // Day keys are in the owner's timezone and are reported as the same calendar date at
            // UTC midnight.
            val timestampUTC = key.getSameDateStartInUTC(timezone)
            groups.add(value.calculate(timestampUTC, windowWidth))
        }

        return IntervalReportDataJson(
            groups.map { it.timestamp },
            groups.map { it.max },
            groups.map { it.avg },
            groups.map { it.min },
            groups.map { it.mmx },
            groups.map { it.mvg },
            groups.map { it.positive },
            groups.map { it.negative })
    }

    override fun createDayData() = DayData()

    internal class DayData {
        internal val lifetimes = ArrayList<Long>()
        internal var died: Int = 0

        // Averages use integer division. Example: lifetimes of 1 day and 40 days with a 30-day
        // window give max 40 days, avg 20.5 days, min 1 day, and mmx and mvg of 1 day. positive is
        // died, and negative counts the other samples, those not closed on this day.
        internal fun calculate(timestamp: Long, windowWidth: Long): IntervalGroup {

            val summaryNumber = lifetimes.size
            // Days without samples report all zeros rather than Long.MAX_VALUE as the minimum.
            if (summaryNumber == 0) return IntervalGroup(timestamp, 0, 0, 0, 0, 0, 0, 0)

            var summaryTime = 0L
            var minT = Long.MAX_VALUE
            var maxT = 0L

            var maxWndT = 0L
            var windowTime = 0L
            var windowNumber = 0

            lifetimes.forEach { lifetime ->
                summaryTime += lifetime
                if (lifetime > maxT) maxT = lifetime
                if (lifetime < minT) minT = lifetime

                if (lifetime <= windowWidth) {
                    if (lifetime > maxWndT) maxWndT = lifetime
                    windowTime += lifetime
                    ++windowNumber
                }
            }

            val avgT = summaryTime / summaryNumber
            val avgWndT = if (windowNumber == 0) 0L else windowTime / windowNumber

            return IntervalGroup(timestamp, maxT, avgT, minT, maxWndT, avgWndT, died, summaryNumber - died)
        }
    }

    companion object {
        private const val GUARD_DEFAULT_WINDOW_SIZE = 30
    }

    internal data class IntervalGroup(
        val timestamp: Long,

        val max: Long,
        val avg: Long,
        val min: Long,

        val mmx: Long,
        val mvg: Long,

        val positive: Int,
        val negative: Int)
}
