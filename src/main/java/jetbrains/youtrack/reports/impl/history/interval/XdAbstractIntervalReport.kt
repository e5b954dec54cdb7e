/*
 * Defines the persistent base for interval history reports and adds a stored window size whose
 * change forces recalculation. Subclasses supply the allowed state set, each issue's events and
 * the rules that mark an event as opening or closing an interval.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.history.XdAbstractHistoryReport
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdIntProp

abstract class XdAbstractIntervalReport(entity: Entity) : XdAbstractHistoryReport<IntervalReportDataJson>(entity) {
    companion object : XdReportEntityType<IntervalReportDataJson, XdAbstractIntervalReport>("AbstractIntervalReport")

    var windowSize by xdIntProp()

    override fun requiresRecalculation() = super.requiresRecalculation() || hasChanges(
        XdAbstractIntervalReport::windowSize,
    )

    /**
     * May be null; it is passed unchanged to isInEvent and isOutEvent.
     */
    abstract val allowedStates: Set<String>?

    abstract fun getEvents(issue: XdIssue): Iterable<Event>

    abstract fun isInEvent(event: Event, allowedStates: Set<String>?): Boolean

    abstract fun isOutEvent(event: Event, allowedStates: Set<String>?): Boolean
}
