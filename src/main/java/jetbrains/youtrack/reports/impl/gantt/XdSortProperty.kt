/*
 * Stores a sort property entity that belongs to one work-in-progress capacity config.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

open class XdSortProperty(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSortProperty>("SortProperty", TransientStoreContainer)

    /**
     * Parent end of the config's sortProperty link; each property names the other as its opposite
     * end.
     */
    var capacityConfig by xdParent(XdMaxWorkInProgressCapacityConfig::sortProperty)
}
