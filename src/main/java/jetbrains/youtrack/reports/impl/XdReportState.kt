/*
 * Declares the persistent enumeration of report states, CALCULATING, ERROR, NEW and READY, each
 * created by enumField with no extra properties set.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdReportState(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdReportState>("ReportState", TransientStoreContainer) {
        val CALCULATING by enumField { }
        val ERROR by enumField { }
        val NEW by enumField { }
        val READY by enumField { }
    }
}
