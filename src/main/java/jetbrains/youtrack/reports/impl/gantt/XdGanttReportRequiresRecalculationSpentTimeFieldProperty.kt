package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure2 = XdGanttReport::spentTimeField
