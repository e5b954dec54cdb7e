/*
 * Abstract base entity for work schedule settings, each attached to one XdGanttReport through its
 * workScheduleConfig child link.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

abstract class XdWorkScheduleConfig(entity: Entity) : XdEntity(entity){
    companion object : XdNaturalEntityType<XdWorkScheduleConfig>("WorkScheduleConfig", TransientStoreContainer)

    var report by xdParent(XdGanttReport::workScheduleConfig)
}
