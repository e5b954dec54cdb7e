/*
 * Holds how far a report's calculation has got, as an entity in the transient store that the
 * report owns as a child.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdParent

class XdReportCalculationProgress(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdReportCalculationProgress>("ReportCalculationProgress", TransientStoreContainer)

    /**
     * This is the child side of the parent-child link, so the report reaches this entity through
     * its calculationProgress property.
     */
    var report: XdReport<*> by xdParent(XdReport<*>::calculationProgress)
    var progress by xdIntProp()

    // Newly created entities start with no progress reported yet
    override fun constructor() {
        progress = -1
    }
}
