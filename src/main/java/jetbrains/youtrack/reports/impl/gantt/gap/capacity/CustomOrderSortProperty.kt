/*
 * Sort property for custom ordering: it wraps an XdCustomOrderSort and declares no fields of its
 * own.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.gantt.XdCustomOrderSort

open class CustomOrderSortProperty : SortProperty() {
    override val xdEntity: XdCustomOrderSort by entityDelegate()

    /**
     * Delegates entirely to SortProperty, since there is nothing extra to copy.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
    }
}
