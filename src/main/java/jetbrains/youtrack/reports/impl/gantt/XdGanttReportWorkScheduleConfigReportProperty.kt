/*
 * Shared reference to the work-schedule config's report property.
 */
package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportWorkScheduleConfigReportProperty = XdWorkScheduleConfig::report
