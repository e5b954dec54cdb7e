package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportCapacityConfigClosure2 = XdCapacityConfig::report
