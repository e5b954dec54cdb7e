package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationClosure5 = XdGanttReport::maxIssueTreeDepth
