package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportWorkScheduleConfigClosure2 = XdWorkScheduleConfig::report
