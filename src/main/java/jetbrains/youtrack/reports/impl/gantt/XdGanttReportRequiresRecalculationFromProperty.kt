/*
 * Shared reference to the report's from property, a recalculation trigger.
 */
package jetbrains.youtrack.reports.impl.gantt

internal val XdGanttReportRequiresRecalculationFromProperty = XdGanttReport::from
