/*
 * Base for burndown builders that measure effort through an optional original-estimation field, or
 * count issues when there is none. One lazily built value getter, taken from the report's
 * prototype, drives both the y-axis label and per-issue estimates. Subclasses also get a helper
 * that collects real and imported events for a set of issues.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toSet
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.union

abstract class EstimationBurndownDataBuilder(
    report: XdBurndownReport,
    period: DatePeriod,
    now: Long
) : BurndownDataBuilder(report, period, now) {

    /**
     * Built on first use and then reused; null when the report has no original estimation
     * prototype.
     */
    private val originalEstimationGetter: EstimationValueGetter? by lazy {
        val originalEstimationPrototype = report.originalEstimationPrototype
        if (originalEstimationPrototype != null)
            EstimationValueGetter(originalEstimationPrototype)
        else
            null
    }

    /**
     * Names the estimation field when one is set, otherwise labels the axis as a task count.
     */
    override val yLabel: String
        get() = originalEstimationGetter?.let {
            localizer.localizedMsg("EstimationBurndownDataBuilder.Effort_remaining_{0}", it.fieldName)
        } ?: localizer.localizedMsg("EstimationBurndownDataBuilder.Remaining_tasks")

    // Without an estimation field every issue counts as one unit of effort
    protected fun getOriginalEstimation(issue: XdIssue): Double =
        originalEstimationGetter?.fieldValueGetter?.invoke(issue) ?: 1.0

    // Real and imported events matching the node that target the receiver's issues, newest first
    protected fun XdQuery<XdIssue>.queryEvents(node: NodeBase): XdQuery<XdIssueEvent> {
        val events = XdRealEvent.query(node) union XdImportedEvent.query(node)
        // Loads the receiver's issues once, so each event's membership check is a set lookup.
        val issues = toSet()
        // The filtering runs in memory over every matched event, and the result is wrapped back
        // into a query so it can be sorted.
        return events.asSequence().filter { it.issue in issues }
            .asQuery(XdIssueEvent)
            .sortedBy(XdIssueEvent::timestamp, false)
    }
}
