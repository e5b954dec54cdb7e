package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure = XdGanttReport::estimationField
