package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure7 = XdGanttReport::aggregationLinkOutward
