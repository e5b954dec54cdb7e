/*
 * Capacity config that adds no fields or limits of its own, only binding to its own stored entity
 * type.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.gantt.XdInfiniteCapacityConfig

open class InfiniteCapacityConfig : CapacityConfig() {
    override val xdEntity: XdInfiniteCapacityConfig by entityDelegate()
}
