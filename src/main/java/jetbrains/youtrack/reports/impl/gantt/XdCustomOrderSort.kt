/*
 * Sort property for custom ordering; it adds only its own entity type name to XdSortProperty.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType

class XdCustomOrderSort(entity: Entity) : XdSortProperty(entity) {
    companion object : XdNaturalEntityType<XdCustomOrderSort>("CustomOrderSort", TransientStoreContainer)
}
