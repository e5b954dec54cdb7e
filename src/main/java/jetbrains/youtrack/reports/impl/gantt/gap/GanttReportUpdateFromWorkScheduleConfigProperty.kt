/*
 * Mutable property reference to GanttReport.workScheduleConfig, reading and writing the schedule
 * config on a receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.reports.impl.gantt.gap.schedule.WorkScheduleConfig

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromWorkScheduleConfigProperty : MutablePropertyReference1Impl(GanttReport::class.java, "workScheduleConfig", "getWorkScheduleConfig()Ljetbrains/youtrack/reports/impl/gantt/gap/schedule/WorkScheduleConfig;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).workScheduleConfig
    }
    /**
     * A null value passes the nullable cast and leaves the report with no schedule config.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).workScheduleConfig = value as WorkScheduleConfig?
    }
}
