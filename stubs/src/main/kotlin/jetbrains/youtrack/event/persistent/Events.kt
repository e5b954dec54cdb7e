// Stand-in of the YouTrack host for the reports module: the recorded history of issues.
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.*
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.*

/**
 * One change of an entity at a time, by an author: its creation (ADD, no member), a link change of a member
 * (MODIFY_LINK: added and removed targets) or a property change (MODIFY_PROPERTY: old and new value).
 * The member of a custom field is the id of its prototype.
 */
abstract class XdAbstractEvent(entity: Entity) : XdEntity(entity), Event {
    companion object : XdNaturalEntityType<XdAbstractEvent>("AbstractEvent", TransientStoreContainer) {
        private const val TARGET = "target"

        /** The link from an event to the changed entity of that type. */
        fun linkToTarget(targetType: XdEntityType<*>): String = TARGET

        /** The links from an event to the values it added to or removed from the member. */
        fun linkToAddedValues(memberName: String): String = "added"
        fun linkToRemovedValues(memberName: String): String = "removed"
    }

    override var timestamp by xdLongProp()
    override var memberName by xdStringProp()
    override var type: XdEventType by xdLink1(XdEventType)
    var author: XdUser? by xdLink0_1(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)

    override val addedLinks: List<Entity> get() = entity.getLinks(linkToAddedValues(memberName ?: ""))
    override val removedLinks: List<Entity> get() = entity.getLinks(linkToRemovedValues(memberName ?: ""))
    fun addLink(target: XdEntity) = entity.addLink(linkToAddedValues(memberName ?: ""), target.entity)
    fun removeLink(target: XdEntity) = entity.addLink(linkToRemovedValues(memberName ?: ""), target.entity)

    var oldPropertyValue: Comparable<*>?
        get() = entity.getProperty("oldValue")
        set(value) = setValue("oldValue", value)
    override var newPropertyValue: Comparable<*>?
        get() = entity.getProperty("newValue")
        set(value) = setValue("newValue", value)

    private fun setValue(name: String, value: Comparable<*>?) {
        if (value == null) entity.deleteProperty(name) else entity.setProperty(name, value)
    }
}

/** An event of an issue. */
abstract class XdIssueEvent(entity: Entity) : XdAbstractEvent(entity) {
    companion object : XdNaturalEntityType<XdIssueEvent>("IssueEvent", TransientStoreContainer)

    var issue: XdIssue by xdLink1(XdIssue, linkToTarget(XdIssue), onTargetDelete = OnDeletePolicy.CASCADE)

    val actualTargetLinkName: String get() = linkToTarget(XdIssue)

    /** The value of the changed property before this event, given its value after it; other events change nothing. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getOldPropertyValue(current: T): T = if (type == XdEventType.MODIFY_PROPERTY) oldPropertyValue as T else current
}

/** An event recorded by the tracker itself. */
class XdRealEvent(entity: Entity) : XdIssueEvent(entity) {
    companion object : XdNaturalEntityType<XdRealEvent>("RealEvent", TransientStoreContainer)
}

/** An event brought in by an import from another tracker. */
class XdImportedEvent(entity: Entity) : XdIssueEvent(entity) {
    companion object : XdNaturalEntityType<XdImportedEvent>("ImportedEvent", TransientStoreContainer)
}

/** The issue's events matching the node, oldest first. */
fun XdIssue.getEventsDirect(node: NodeBase): XdQuery<XdIssueEvent> =
    XdIssueEvent.query(node).filter { it.issue eq this@getEventsDirect }.sortedBy(XdIssueEvent::timestamp, true)

/** All events of the issue, newest first. */
fun XdIssue.getEventsReversed(): XdQuery<XdIssueEvent> =
    XdIssueEvent.filter { it.issue eq this@getEventsReversed }.sortedBy(XdIssueEvent::timestamp, false)
