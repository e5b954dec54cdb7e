/*
 * Defines the fixed set of report error kinds as enum entities in the transient store.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdReportError(entity: Entity) : XdEnumEntity(entity) {
    /**
     * Each enumField makes one named constant entity, and the empty blocks set no extra properties
     * on it.
     */
    companion object : XdEnumEntityType<XdReportError>("ReportError", TransientStoreContainer) {
        val INCORRECT_QUERY by enumField {}
        val INTERNAL by enumField {}
        val TOO_LONG by enumField {}
        val CALCULATION_ERROR by enumField {}
    }
}
