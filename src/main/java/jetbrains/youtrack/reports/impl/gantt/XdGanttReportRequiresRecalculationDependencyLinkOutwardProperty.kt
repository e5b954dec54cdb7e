package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure9 = XdGanttReport::dependencyLinkOutward
