package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure4 = XdGanttReport::spentTimeTimeUnit
