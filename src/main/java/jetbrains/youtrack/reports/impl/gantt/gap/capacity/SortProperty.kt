/*
 * Abstract base for sort properties that wraps an XdSortProperty; subclasses override xdEntity
 * with their narrower entity type.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.parent_wrapper
import jetbrains.youtrack.reports.impl.gantt.XdSortProperty

abstract class SortProperty : DatabaseEntity() {
    override val xdEntity: XdSortProperty by entityDelegate()

    /**
     * Nullable link to the owning capacity config, resolved as the parent that holds this entity
     * in its sortProperty.
     */
    var capacityConfig: MaxWorkInProgressCapacityConfig? by nullableDelegate {
        parent_wrapper(MaxWorkInProgressCapacityConfig::class.java, MaxWorkInProgressCapacityConfig::sortProperty)
    }
}
