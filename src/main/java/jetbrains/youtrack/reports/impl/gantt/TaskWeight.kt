/*
 * Marker type for task weights; it declares no members.
 */
package jetbrains.youtrack.reports.impl.gantt

interface TaskWeight
