/*
 * Orders tasks in reverse TaskWeightsComparator order, so the task it ranks highest is polled
 * first. A null thisTask sorts after the other task.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.TaskWeightsComparator

internal object TasksComparatorByWeightReversed : Comparator<MemoryTask<*, *>> {
    override fun compare(thisTask: MemoryTask<*, *>?, thatTask: MemoryTask<*, *>?): Int {
        return if (thisTask != null && thatTask != null) {
            -TaskWeightsComparator.compare(thisTask.weight, thatTask.weight)

        } else if (thisTask == null) 1 else -1
    }
}
