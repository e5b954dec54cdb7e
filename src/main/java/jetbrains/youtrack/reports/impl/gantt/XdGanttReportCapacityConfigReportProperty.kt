/*
 * Shared reference to the capacity config's report property.
 */
package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportCapacityConfigReportProperty = XdCapacityConfig::report
