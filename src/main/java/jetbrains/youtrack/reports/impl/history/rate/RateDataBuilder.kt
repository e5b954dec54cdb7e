/*
 * Tallies events into day buckets over a report period, counting each event as positive or
 * negative according to subclass predicates. It then turns the non-empty days into parallel
 * series. build must be the entry point because it calls init before reading the day map. Each
 * issue's events are replayed newest first, and handleEvent increments one counter in the matching
 * bucket.
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getPrototypes
import jetbrains.charisma.customfields.predefined.issueState
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.dates.getSameDateStartInUTC
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.reports.ReportCalculationException
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.history.DayDistributedDataBuilder
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size

abstract class RateDataBuilder(private val report: XdReport<*>, period: DatePeriod, now: Long) :
        DayDistributedDataBuilder<RateDataBuilder.DayData>(period, now) {

    protected abstract val positiveSeriesId: String

    protected abstract val negativeSeriesId: String

    protected abstract fun isPositive(event: Event): Boolean

    protected abstract fun isNegative(event: Event): Boolean

    protected abstract fun isInteresting(event: Event): Boolean

    fun build(monitor: ReportCalculationMonitor): RateReportDataJson {
        init()
        collectComplementaryEvents(monitor)

        val timestamps = mutableListOf<Long>()
        val positiveSeries = mutableListOf<Int>()
        val negativeSeries = mutableListOf<Int>()

        val reportTimeZone = report.owner.timezone()

        for ((dayTime, dayData) in data) {
            // Days with no counts are dropped. The timestamps and both series therefore stay equal
            // in length but may skip days.
            if (dayData.isNotEmpty) {
                // Each day becomes its date start in UTC, taken in the report owner's time zone.
                timestamps.add(dayTime.getSameDateStartInUTC(reportTimeZone))
                positiveSeries.add(dayData.positive)
                negativeSeries.add(dayData.negative)
            }
        }

        return RateReportDataJson(
            timestamps,
            positiveSeries,
            negativeSeries,
            positiveSeriesId,
            negativeSeriesId,
            from.getSameDateStartInUTC(reportTimeZone),
            till.getSameDateStartInUTC(reportTimeZone)
        )
    }

    private fun handleEvent(event: Event) {
        if (!isInteresting(event)) {
            return
        }
        val timestamp = event.timestamp
        // An event inside [from, till) is expected to find its bucket. A miss aborts the whole
        // report calculation.
        val dayData = data[toDayStart(timestamp)]
            ?: throw ReportCalculationException("Can not handle event with timestamp out of report range")
        // Positive takes precedence: an event that matches both predicates only raises the
        // positive count.
        if (isPositive(event)) {
            dayData.positive++
        } else if (isNegative(event)) {
            dayData.negative++
        }
    }

    private fun collectComplementaryEvents(monitor: ReportCalculationMonitor) {
        // Issues not updated since from are skipped, on the assumption that they hold no events in
        // the period.
        val issues = reportsService.issuesOf(report).query(XdIssue::updated ge from)
        val size = issues.size()

        // rate report uses "reversed events reconstruction": events come newest first

        var step = 0
        issues.asIterable().forEach { xdIssue ->
            for (event in eventRollbackService.reconstructInMemoryReversedEvents(xdIssue)) {
                val timestamp = event.timestamp
                // Because events come newest first, events at or after till are skipped. The first
                // event before from ends the loop for this issue.
                if (timestamp >= till) {
                    continue
                }
                if (timestamp < from) {
                    break
                }
                handleEvent(event)
            }
            step++
            monitor.progress = 100 * step / size
        }
    }

    override fun createDayData(): DayData {
        return DayData()
    }

    /**
     * Prefers the prototype named like the predefined State field in the default locale, then any
     * single-state prototype. If neither exists, it throws with a localized message.
     */
    protected fun findStatePrototype(): XdCustomFieldPrototype {
        return XdCustomFieldPrototype.findPrototype(
            issueState.getFieldName(ILocalizer.DEFAULT_LOCALE),
            singleStateFieldType
        ) ?: getPrototypes(singleStateFieldType).firstOrNull()
        ?: throw ReportCalculationException(
            localizer.localizedMsg("RateDataBuilder.No_field_of_type_State_found_in_your_YouTrack_instance")
        )
    }

    /**
     * Mutable counters for one day, incremented in place by handleEvent.
     */
    class DayData {
        internal var positive: Int = 0
        internal var negative: Int = 0

        val isNotEmpty: Boolean
            get() = positive != 0 || negative != 0
    }
}
