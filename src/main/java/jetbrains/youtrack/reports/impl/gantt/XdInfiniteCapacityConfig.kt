package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.store.container.StoreContainer

class XdInfiniteCapacityConfig(entity: Entity) : XdCapacityConfig(entity) {
    companion object : XdNaturalEntityType<XdInfiniteCapacityConfig>("InfiniteCapacityConfig", TransientStoreContainer as StoreContainer)
}
