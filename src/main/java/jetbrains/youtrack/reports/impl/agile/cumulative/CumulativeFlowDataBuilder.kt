/*
 * Builds cumulative flow chart data by replaying each issue's state-field history backwards from
 * its current values. Issues already present at the period start feed a starting distribution, and
 * changes inside the period become per-day delta aggregators in the inherited day map. build()
 * then walks the days forward, adding each day's deltas to a running distribution and emitting one
 * row of per-column strings per day. The steps must run in build's order: init, then cumulate,
 * then sampling.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import java.util.Arrays
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.impl.NumberAggregator
import jetbrains.youtrack.reports.impl.createAggregator
import jetbrains.youtrack.reports.impl.history.DayDistributedDataBuilder
import jetbrains.youtrack.reports.impl.toValueType
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

class CumulativeFlowDataBuilder(
        private val report: XdCumulativeFlowReport,
        period: DatePeriod,
        now: Long
) : DayDistributedDataBuilder<CumulativeFlowDataBuilder.DayData>(period, now) {

    /**
     * The custom field whose values define the columns; its id is matched against event member
     * names to select relevant history.
     */
    private val prototype: XdCustomFieldPrototype = report.customFieldPrototype
    private val aggregationField by lazy(LazyThreadSafetyMode.NONE) { report.aggregationField }
    private val fieldMemberName: String = prototype.id
    /**
     * Maps a column presentation to its index in the delta and distribution arrays; values without
     * an entry are never counted.
     */
    private val seriesIndex: Map<String, Int> = report.seriesIndex

    private val size: Int = report.columnPresentations.size
    /**
     * One aggregator per column, holding issues already in each state at the period start.
     */
    private val justBeforeSprintStartDistribution: Array<NumberAggregator> = Array(size) {
        aggregationField.createAggregator()
    }

    override fun createDayData(): DayData {
        return DayData(
                size,
                aggregationField
        )
    }


    /**
     * Only issues created at or before the period end are considered.
     */
    private val issues: XdQuery<XdIssue>
        get() = report.issues.query(XdIssue::created le till)

    private val xLabel: String
        get() = report.xLabel

    private val yLabel: String
        get() = localizer.localizedMsg("CumulativeFlowDataBuilder.Total_number_of_tasks")


    private fun cumulate(monitor: ReportCalculationMonitor) {
        issues.toList().let { issues ->
            val size = issues.size
            for ((step, issue) in issues.withIndex()) {
                cumulateIssue(issue)
                // Percent of issues processed; for example, after the 2nd of 4 issues progress is
                // 50. With no issues the loop never runs, so there is no division by zero.
                monitor.progress = (100 * (step + 1) / size)
            }
        }
    }

    private fun cumulateIssue(issue: XdIssue) {
        @Suppress("UNCHECKED_CAST")
        val states = prototype.getValues(issue).toMutableSet() as MutableSet<XdField>

        // Events go newest first: changes after the period are undone, changes inside it become deltas
        @Suppress("LoopToCallChain")
        for (event in issue.getEventsReversed().entityIterable.asQuery(XdIssueEvent)) {
            if (event.memberName == fieldMemberName) {
                val timestamp = event.timestamp
                if (timestamp >= till) {
                    revert(states, event)
                    continue
                } else if (timestamp >= from) {
                    revertAndSaveDeltas(states, event, timestamp)
                } else {
                    // Events are newest first, so once one falls before the period start, every
                    // remaining event is older too.
                    break
                }
            }
        }

        val created = issue.created
        // Issues created inside the period enter the chart on their creation day; those created at
        // or exactly at from count in the starting distribution.
        if (created > from) {
            saveAsDeltas(states, created, issue)
        } else {
            saveAsInitialDistribution(states, issue)
        }
    }

    private fun revert(states: MutableSet<XdField>, event: XdAbstractEvent) {
        // Undoes a change going backwards: values the event added are dropped and values it
        // removed are restored.
        states.removeAll(event.addedLinks.map { it.toXd<XdField>() })
        states.addAll(event.removedLinks.map { it.toXd<XdField>() })
    }

    private fun revertAndSaveDeltas(states: MutableSet<XdField>, event: XdIssueEvent, timestamp: Long) {
        val dayData = data[toDayStart(timestamp)] ?: return
        // Seen backwards, an added value means the issue entered that column on this day, so it
        // leaves states and counts as an increase; a removed value is restored and counts as a
        // decrease.
        event.issue.let { issue ->
            event.addedLinks.forEach {
                val state = it.toXd<XdField>()
                states.remove(state)
                changeDelta(dayData, state, issue)
            }
            event.removedLinks.forEach {
                val state = it.toXd<XdField>()
                states.add(state)
                changeDelta(dayData, state, issue, false)
            }
        }
    }

    private fun saveAsDeltas(states: Set<XdField>, timestamp: Long, issue: XdIssue) {
        val dayData = data[toDayStart(timestamp)] ?: return
        states.forEach {
            changeDelta(dayData, it, issue)
        }
    }

    private fun changeDelta(dayData: DayData, state: XdField, issue: XdIssue, increase: Boolean = true) {
        // States whose presentation has no series index are ignored; otherwise the issue is added
        // to or removed from that column's delta for the day.
        seriesIndex[state.presentation]?.apply {
            dayData.deltas[this].aggregate(issue, increase)
        }
    }

    private fun saveAsInitialDistribution(states: Set<XdField>, issue: XdIssue) {
        states.forEach {
            seriesIndex[it.presentation]?.apply {
                justBeforeSprintStartDistribution[this].aggregate(issue)
            }
        }
    }

    fun build(monitor: ReportCalculationMonitor): CumulativeFlowReportDataJson {
        init()
        cumulate(monitor)

        val samples = mutableListOf<List<String>>()

        // copyOf copies the array of aggregator references, so the running distribution starts
        // from the initial totals, and the first sample is that starting state.
        val currentDistribution = Arrays.copyOf(justBeforeSprintStartDistribution, size)
        samples.add(currentDistribution.toList())

        // Days are sampled up to now or the period end, whichever is earlier. For example, with
        // from at day 0, till at day 7 and now at day 3.5, days 0 to 3 are sampled, giving five
        // rows including the starting row.
        val upperBound = if (now < till) now else till

        var day = from
        while (day < upperBound) {
            // A day without an entry keeps the previous totals but still adds a row.
            data[day]?.applyDeltas(currentDistribution)
            samples.add(currentDistribution.toList())
            day += MILLIS_PER_DAY
        }

        return CumulativeFlowReportDataJson(
                report.aggregationField.toValueType(),
                samples,
                from,
                till,
                report.columnPresentations,
                report.columnColors,
                xLabel,
                yLabel,
                userProfileService.getGeneralUserProfile(report.owner).timeZone.id
        )
    }

    /**
     * Renders each column aggregator as its aggregation string, in column order.
     */
    private fun Array<NumberAggregator>.toList(): List<String> =
            ArrayList<String>(this@CumulativeFlowDataBuilder.size).apply {
                for (i in 0 until this@CumulativeFlowDataBuilder.size) {
                    add(this@toList[i].aggregationStr)
                }
            }

    /**
     * Holds one delta aggregator per column for a single day; increases and decreases accumulate
     * here before build applies them.
     */
    class DayData(size: Int, aggregationField: IField?) {
        val deltas: Array<NumberAggregator> = Array(size) {
            aggregationField.createAggregator()
        }

        fun applyDeltas(currentDistribution: Array<NumberAggregator>) {
            for (i in currentDistribution.indices) {
                // Each delta is merged into the running total through its string form.
                currentDistribution[i].aggregate(deltas[i].aggregationStr)
            }
        }
    }
}
