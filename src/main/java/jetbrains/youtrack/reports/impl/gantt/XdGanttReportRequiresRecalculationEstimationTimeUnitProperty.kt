package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure3 = XdGanttReport::estimationTimeUnit
