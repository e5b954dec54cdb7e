/*
 * Base database entity for the sort rule owned by a max-work-in-progress capacity config,
 * registered as that config's sortProperty child. It always reports itself accessible, without
 * consulting the parent.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.parent
import jetbrains.youtrack.reports.impl.gantt.XdSortProperty

abstract class GanttSortProperty : DatabaseEntity() {
    override val xdEntity: XdSortProperty by entityDelegate()

    var capacityConfig: MaxWorkInProgressCapacityConfig? by parent(MaxWorkInProgressCapacityConfig::sortProperty)

    override fun isAccessible() = true
}
