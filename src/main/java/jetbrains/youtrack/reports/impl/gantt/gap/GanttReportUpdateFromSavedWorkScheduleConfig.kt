package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.impl.gantt.gap.schedule.WorkScheduleConfig

// Persists the report's work schedule config, if there is one.
internal object GanttReportUpdateFromSavedWorkScheduleConfig : Function1<GanttReport, WorkScheduleConfig?> {
    /**
     * Returns null without saving when the report has no work schedule config; otherwise it
     * returns the result of save.
     */
    override fun invoke(it: GanttReport): WorkScheduleConfig? =
            it.workScheduleConfig?.let { save<WorkScheduleConfig>(it) }
}
