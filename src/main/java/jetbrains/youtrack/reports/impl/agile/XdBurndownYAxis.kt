/*
 * Declares the three values of the burndown Y-axis enum entity, registered as type BurndownYAxis
 * with the transient store container.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdBurndownYAxis(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdBurndownYAxis>("BurndownYAxis", TransientStoreContainer) {
        val COUNT by enumField {}
        val ESTIMATION by enumField {}
        val ESTIMATION_AND_SPENT_TIME by enumField {}
    }
}
