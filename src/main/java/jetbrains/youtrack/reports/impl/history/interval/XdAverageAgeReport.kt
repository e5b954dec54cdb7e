/*
 * Tracks how long issues spend with one custom field set to any of the chosen values, as an
 * interval report. getEvents rebuilds the in-memory change events of that one field for an issue,
 * starting from the issue's creation (ADD) event. isInEvent and isOutEvent then classify each
 * change as entering or leaving the chosen values, which allowedStates gives as a set of names.
 * requiresRecalculation also flags edits to the field or to the chosen values.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.rollback.reconstructInMemoryLinkReversedEvents
import jetbrains.youtrack.reports.impl.XdReportEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.hasChanges

class XdAverageAgeReport(entity: Entity) : XdAbstractIntervalReport(entity) {
    companion object : XdReportEntityType<IntervalReportDataJson, XdAverageAgeReport>("AverageAgeReport")

    /**
     * Deleting the prototype deletes this report; deleting one of the chosen fields only removes
     * it from values.
     */
    var customFieldPrototype by xdLink1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    val values by xdLink0_N(XdField, "states", onTargetDelete = OnDeletePolicy.CLEAR)

    override fun getEvents(issue: XdIssue): Iterable<Event> {
        /**
         * Takes the first ADD event; when none exists, the error is logged and a null start event
         * is passed on anyway.
         */
        val addIssueEvent = issue.getEventsDirect(XdAbstractEvent::type eq XdEventType.ADD).firstOrNull()

        if (addIssueEvent == null) {
            logger.error { "issue ${issue.idReadable} has no creation (ADD) event" }
        }

        val customFieldPrototypeId = customFieldPrototype.id

        return reconstructInMemoryLinkReversedEvents(issue, null, addIssueEvent, true, customFieldPrototypeId)
    }

    /**
     * Built fresh from values on each read; chosen fields with the same name collapse into one
     * entry.
     */
    override val allowedStates: Set<String> get() = values.asSequence().map { it.name }.toSet()

    /**
     * With allowed {Open}, a change Submitted→Open is an in event, Open→Fixed is an out event, and
     * Open→Open is neither.
     */
    override fun isInEvent(event: Event, allowedStates: Set<String>?) = isIn(event.addedLinks, allowedStates) && !isIn(event.removedLinks, allowedStates)

    override fun isOutEvent(event: Event, allowedStates: Set<String>?) = !isIn(event.addedLinks, allowedStates) && isIn(event.removedLinks, allowedStates)

    // Only the first link counts; a missing link or field name is never "in"
    private fun isIn(links: Iterable<Entity>, allowedState: Set<String>?) =
        links.firstOrNull()?.toXd<XdField>()?.name?.let { allowedState!!.contains(it) } ?: false

    override val usedCustomFields: Iterable<XdCustomFieldPrototype> get() = listOf(customFieldPrototype)

    /**
     * A changed field or value set alters which changes count as in or out, so earlier results no
     * longer hold.
     */
    override fun requiresRecalculation(): Boolean {
        return super.requiresRecalculation() ||
            hasChanges(XdAverageAgeReport::customFieldPrototype) ||
            hasChanges(XdAverageAgeReport::values)
    }

}
