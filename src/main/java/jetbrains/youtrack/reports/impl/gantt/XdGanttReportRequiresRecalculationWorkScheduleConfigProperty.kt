package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure10 = XdGanttReport::workScheduleConfig
