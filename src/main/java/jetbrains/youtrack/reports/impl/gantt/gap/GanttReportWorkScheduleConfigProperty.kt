/*
 * Mutable property reference to WorkScheduleConfig.report, the back-reference from a schedule
 * config to its GanttReport. The work schedule wrapper uses it to find a report's config.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.reports.impl.gantt.gap.schedule.WorkScheduleConfig

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportWorkScheduleConfigProperty : MutablePropertyReference1Impl(WorkScheduleConfig::class.java, "report", "getReport()Ljetbrains/youtrack/reports/impl/gantt/gap/GanttReport;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as WorkScheduleConfig).report
    }
    /**
     * Null is accepted and detaches the config from any report.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as WorkScheduleConfig).report = value as GanttReport?
    }
}
