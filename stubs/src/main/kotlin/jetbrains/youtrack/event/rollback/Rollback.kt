// Stand-in of the YouTrack host for the reports module: the history of an issue rebuilt in memory, newest first.
package jetbrains.youtrack.event.rollback

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.issue.issueCreatedCategory
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.getEventsReversed
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence

class InMemoryEvent(
    override val timestamp: Long,
    override val memberName: String?,
    override val type: XdEventType,
    override val addedLinks: List<Entity>,
    override val removedLinks: List<Entity>,
    override val newPropertyValue: Any?
) : Event

/**
 * The changes of the link member [memberName] (the id of a custom field) of the issue, newest first, from [till]
 * on (all when null). With [withCreation] the list ends with the issue's creation, at the time of [addEvent]
 * (or the issue's), which adds the values the member had then: the current values with every change undone.
 */
fun reconstructInMemoryLinkReversedEvents(issue: XdIssue, till: Long?, addEvent: XdAbstractEvent?, withCreation: Boolean, memberName: String): List<Event> {
    val state = currentLinks(issue, memberName).toMutableSet()
    val result = ArrayList<Event>()
    for (event in memberEvents(issue, memberName)) {
        state.removeAll(event.addedLinks.toSet())
        state.addAll(event.removedLinks)
        if (till == null || event.timestamp < till) {
            result += InMemoryEvent(event.timestamp, memberName, event.type, event.addedLinks, event.removedLinks, null)
        }
    }
    if (withCreation) {
        result += InMemoryEvent(creationTime(issue, addEvent), memberName, XdEventType.ADD, state.toList(), emptyList(), null)
    }
    return result
}

/**
 * The changes of the property [memberName] of the issue (such as "resolved"), newest first, from [till] on (all when null).
 * With [withCreation] the list ends with the issue's creation, which sets the value the property had then.
 */
fun reconstructInMemoryPropertyReversedEvents(issue: XdIssue, till: Long?, addEvent: XdAbstractEvent?, withCreation: Boolean, memberName: String): List<Event> {
    var value: Any? = issue.entity.getProperty(memberName)
    val result = ArrayList<Event>()
    for (event in memberEvents(issue, memberName)) {
        value = event.oldPropertyValue
        if (till == null || event.timestamp < till) {
            result += InMemoryEvent(event.timestamp, memberName, event.type, emptyList(), emptyList(), event.newPropertyValue)
        }
    }
    if (withCreation) {
        result += InMemoryEvent(creationTime(issue, addEvent), memberName, XdEventType.ADD, emptyList(), emptyList(), value)
    }
    return result
}

private fun memberEvents(issue: XdIssue, memberName: String): Sequence<XdIssueEvent> =
    issue.getEventsReversed().asSequence().filter { it.memberName == memberName }

private fun creationTime(issue: XdIssue, addEvent: XdAbstractEvent?): Long = addEvent?.timestamp ?: issue.created

private fun currentLinks(issue: XdIssue, memberName: String): List<Entity> =
    XdCustomFieldPrototype.all().asSequence().firstOrNull { it.id == memberName }
        ?.getValues(issue)?.map { (it as XdEntity).entity }?.toList()
        ?: emptyList()

class EventRollbackService {
    /** Every change of the issue, newest first, ending with its creation (made at the issue's creation time when none was recorded). */
    fun reconstructInMemoryReversedEvents(issue: XdIssue): List<Event> {
        val events: List<Event> = issue.getEventsReversed().asSequence().toList()
        return if (events.any { issueCreatedCategory.match(it) }) events
        else events + InMemoryEvent(issue.created, null, XdEventType.ADD, emptyList(), emptyList(), null)
    }
}

val eventRollbackService = EventRollbackService()

/** The event for a log line: kind, member, time, issue and changed values. */
fun Event.getEventDebugInfo(): String {
    val issue = (this as? XdIssueEvent)?.issue?.idReadable
    return "${type.name} of ${memberName ?: "issue"} at $timestamp" + (issue?.let { " in $it" } ?: "") +
            ", added ${addedLinks.map { it.toIdString() }}, removed ${removedLinks.map { it.toIdString() }}, new value $newPropertyValue"
}
