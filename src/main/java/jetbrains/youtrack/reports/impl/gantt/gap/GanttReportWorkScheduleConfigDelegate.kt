/*
 * Creates a new delegate on each call. The delegate links a report to its WorkScheduleConfig child
 * through the GanttReportWorkScheduleConfigProperty back-reference.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.youtrack.reports.impl.gantt.gap.schedule.WorkScheduleConfig

internal object GanttReportWorkScheduleConfigDelegate : Function0<Delegate<GanttReport, WorkScheduleConfig?>> {
    override fun invoke(): Delegate<GanttReport, WorkScheduleConfig?> =
            GanttReportWorkScheduleConfigWrapper(WorkScheduleConfig::class.java, GanttReportWorkScheduleConfigProperty)
}
