/*
 * Delegate for a report's WorkScheduleConfig child. It passes the back-reference object to
 * ChildWrapper as a KProperty1 from config to report.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.gaprest.db.helpers.ChildWrapper
import jetbrains.youtrack.reports.impl.gantt.gap.schedule.WorkScheduleConfig

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

class GanttReportWorkScheduleConfigWrapper internal constructor(
        clazz: Class<WorkScheduleConfig>,
        property: GanttReportWorkScheduleConfigProperty
) : ChildWrapper<GanttReport, WorkScheduleConfig>(clazz, property as KProperty1<WorkScheduleConfig, GanttReport?>) {
    // The stored child entity is expected to exist; it is wrapped into a WorkScheduleConfig.
    override fun getValue(thisRef: GanttReport, property: KProperty<*>): WorkScheduleConfig {
        // The non-null assertion throws when no raw child is stored. Otherwise the raw child is
        // converted by GanttReport.wrapWorkScheduleConfig.
        return GanttReport.wrapWorkScheduleConfig(getRawValue(property, thisRef)!!)
    }
}
