package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.LinkNameResolver

open class AssigneeBasedCapacityGanttReportAlgorithm<P, A>(resolver: LinkNameResolver) : MaxWIPCapacityGanttReportAlgorithm<A, P>(resolver, Int.MAX_VALUE)
