/*
 * Before the inherited max-WIP placement runs, adjusts leaf weights: a reverse pass over
 * dfsOrderLeaves adds to each leaf's time weight the top-ranked dependent's time, and counts
 * leaves per assignee. A forward pass then adds each assignee's count to their NoSortTaskWeight
 * leaves.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.LinkNameResolver
import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.NoSortTaskWeight
import jetbrains.youtrack.reports.impl.gantt.TaskWeight
import jetbrains.youtrack.reports.impl.gantt.TaskWeightsComparator
import jetbrains.youtrack.reports.impl.gantt.TimeTaskWeight

open class TimeOptimizingGanttReportAlgorithm<P : Any, A>(
    resolver: LinkNameResolver,
    capacity: Int
) : MaxWIPCapacityGanttReportAlgorithm<P, A>(resolver, capacity) {

    override fun placeLeavesOnTimeline() {
        // Runs first so the inherited placement sees the adjusted weights.
        updateWeights()
        super.placeLeavesOnTimeline()
    }

    fun updateWeights() {
        val assignees = HashMap<Any, Int>()
        // bypass graph in depth and calc durations from leaves to the root
        dfsOrderLeaves.reversed().forEach { leaf ->
            leaf.assignee?.let {
                val cur = assignees.getOrDefault(it, 0)
                assignees[it] = cur + 1
            }
            // The dependent weight ranked highest by TaskWeightsComparator is added; e.g. leaf
            // time 2 with that dependent at 5 becomes 7.
            leaf.dependentTasks.map { it.weight!! }.maxWithOrNull(TaskWeightsComparator)?.let {
                (leaf.weight as TimeTaskWeight).timeWeight += (it as TimeTaskWeight).timeWeight
            }
        }
        if (assignees.isNotEmpty()) {
            // An assignee owning three leaves adds 3 to each of their NoSortTaskWeight leaves;
            // other weight types are skipped.
            dfsOrderLeaves.forEach { leaf ->
                (leaf.assignee)?.let {
                    ((leaf.weight as? NoSortTaskWeight) ?: return@forEach).let { weight ->
                        weight.assigneeWeight += assignees[it] ?: 0
                    }
                }
            }
        }
    }
}
