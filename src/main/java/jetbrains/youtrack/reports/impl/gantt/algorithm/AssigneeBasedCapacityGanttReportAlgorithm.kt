/*
 * Schedules with the max-WIP algorithm at unlimited capacity, so parallel work is limited only by
 * each assignee running one task at a time.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.LinkNameResolver

open class AssigneeBasedCapacityGanttReportAlgorithm<P : Any, A>(resolver: LinkNameResolver) : MaxWIPCapacityGanttReportAlgorithm<P, A>(resolver, Int.MAX_VALUE)
