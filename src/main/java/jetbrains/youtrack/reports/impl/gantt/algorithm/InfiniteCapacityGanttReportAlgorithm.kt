/*
 * Schedules with no capacity limit: each leaf gets its position in the topological order, so
 * blockers come before dependents.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.LinkNameResolver

open class InfiniteCapacityGanttReportAlgorithm<P : Any, A>(resolver: LinkNameResolver) : GanttReportAlgorithm<P, A>(resolver) {

    override fun placeLeavesOnTimeline() {
        topoSort(dfsOrderLeaves).forEachIndexed { i, leaf -> leaf.defineLeafParameters(i) }
    }

}
