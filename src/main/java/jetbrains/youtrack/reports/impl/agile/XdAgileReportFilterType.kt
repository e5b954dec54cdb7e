/*
 * Defines the two enum entities in the transient store, ALL_TASKS and QUERY, that
 * XdAgileReportSettings uses to choose where its report issues come from.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdAgileReportFilterType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdAgileReportFilterType>("AgileReportFilterType", TransientStoreContainer) {
        val ALL_TASKS by enumField {}
        val QUERY by enumField {}
    }
}
