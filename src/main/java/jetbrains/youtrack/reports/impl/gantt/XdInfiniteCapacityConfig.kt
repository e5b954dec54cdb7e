/*
 * Capacity config subtype registered as InfiniteCapacityConfig with TransientStoreContainer; the
 * report's constructor assigns one by default.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdNaturalEntityType

class XdInfiniteCapacityConfig(entity: Entity) : XdCapacityConfig(entity) {
    companion object : XdNaturalEntityType<XdInfiniteCapacityConfig>("InfiniteCapacityConfig", TransientStoreContainer)
}
