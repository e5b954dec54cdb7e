/*
 * Base database entity for a Gantt report's capacity settings, owned by one report and optionally
 * linked to an assignee custom field; subclasses add their own limits.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.parent
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.gantt.XdCapacityConfig
import jetbrains.youtrack.reports.impl.gantt.gap.GanttReport

abstract class CapacityConfig : DatabaseEntity() {
    override val xdEntity: XdCapacityConfig by entityDelegate()

    var report: GanttReport? by parent(GanttReport::capacityConfig)

    var assigneeField: CustomField? by directed(CustomField::class.java)

    /**
     * Both rights checks defer to the parent report and dereference it with !!, so the config must
     * be attached to a report before either is called.
     */
    override fun isAccessible() = report!!.canAccess()

    override fun canUpdate() = report!!.canUpdate()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyLink(that, CapacityConfig::assigneeField)
    }
}
