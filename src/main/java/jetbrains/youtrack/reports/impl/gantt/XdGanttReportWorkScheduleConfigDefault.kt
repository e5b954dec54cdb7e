/*
 * Builds the required parent-to-child link from a Gantt report to its work-schedule config, using
 * the work-schedule config entity type, the given opposite property and optional database property
 * names, each time it is invoked.
 */
package jetbrains.youtrack.reports.impl.gantt

import kotlin.reflect.KProperty1

import kotlinx.dnq.link.XdParentToOneRequiredChildLink
import kotlinx.dnq.util.entityType

class XdGanttReportWorkScheduleConfigDefault(
            private val oppositeLink: KProperty1<XdWorkScheduleConfig, XdGanttReport>,
            private val dbPropertyName: String?,
            private val dbOppositePropertyName: String?
    ) : () -> XdParentToOneRequiredChildLink<XdGanttReport, XdWorkScheduleConfig> {
        override fun invoke() = XdParentToOneRequiredChildLink<XdGanttReport, XdWorkScheduleConfig>(XdWorkScheduleConfig::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName)
    }
