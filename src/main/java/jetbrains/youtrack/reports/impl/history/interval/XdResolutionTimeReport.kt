/*
 * Measures how long issues stay unresolved by rebuilding the changes of the issue's "resolved"
 * property from its creation (ADD) event. A change that clears the property counts as entering the
 * interval, and a change that sets it counts as leaving it.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.rollback.reconstructInMemoryPropertyReversedEvents
import jetbrains.youtrack.reports.impl.XdReportEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull

class XdResolutionTimeReport(entity: Entity) : XdAbstractIntervalReport(entity) {
    companion object : XdReportEntityType<IntervalReportDataJson, XdResolutionTimeReport>("ResolutionTimeReport")

    override fun getEvents(issue: XdIssue): Iterable<Event> {
        val addIssueEvent = issue.getEventsDirect(XdAbstractEvent::type eq XdEventType.ADD).firstOrNull()
        if (addIssueEvent == null) {
            logger.error { "issue ${issue.idReadable} has no creation (ADD) event" }
        }
        /**
         * The ADD event may be null; that case is only logged before the rebuild.
         */
        return reconstructInMemoryPropertyReversedEvents(issue, null, addIssueEvent, true, "resolved")
    }

    /**
     * No state filter applies here, so both event checks ignore the allowedStates they receive.
     */
    override val allowedStates: Set<String>? get() = null

    /**
     * Reopening clears the resolved value, so newPropertyValue is null and the interval starts;
     * resolving sets it and ends the interval.
     */
    override fun isInEvent(event: Event, allowedStates: Set<String>?) = event.newPropertyValue == null

    override fun isOutEvent(event: Event, allowedStates: Set<String>?) = event.newPropertyValue != null
}
