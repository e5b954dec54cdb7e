/*
 * Builds the required parent-to-child link from a Gantt report to its capacity config, using the
 * capacity config entity type, the given opposite property and optional database property names,
 * each time it is invoked.
 */
package jetbrains.youtrack.reports.impl.gantt

import kotlin.reflect.KProperty1

import kotlinx.dnq.link.XdParentToOneRequiredChildLink
import kotlinx.dnq.util.entityType

class XdGanttReportCapacityConfigDefault(
            private val oppositeLink: KProperty1<XdCapacityConfig, XdGanttReport>,
            private val dbPropertyName: String?,
            private val dbOppositePropertyName: String?
    ) : () -> XdParentToOneRequiredChildLink<XdGanttReport, XdCapacityConfig> {
        override fun invoke() = XdParentToOneRequiredChildLink<XdGanttReport, XdCapacityConfig>(XdCapacityConfig::class.entityType, oppositeLink, dbPropertyName, dbOppositePropertyName)
    }
