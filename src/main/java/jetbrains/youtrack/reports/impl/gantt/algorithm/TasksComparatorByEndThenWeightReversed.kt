/*
 * Orders in-progress tasks by end time (safeStart + length), earliest first, so the queue head is
 * the next to finish. Ends closer than 0.00001 count as equal and fall back to reverse
 * TaskWeightsComparator order, and a null thisTask sorts after the other task.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.TaskWeightsComparator

internal object TasksComparatorByEndThenWeightReversed : Comparator<MemoryTask<*, *>> {
    override fun compare(thisTask: MemoryTask<*, *>?, thatTask: MemoryTask<*, *>?): Int {
        return if (thisTask != null && thatTask != null) {
            val diff = (thisTask.safeStart + thisTask.length) - (thatTask.safeStart + thatTask.length)
            // For example, ends of 5.0 and 5.000001 tie, so weight decides.
            if (Math.abs(diff) < 0.00001) {
                -TaskWeightsComparator.compare(thisTask.weight, thatTask.weight)
            } else {
                if (diff > 0.0) {
                    1
                } else -1
            }

        } else if (thisTask == null) 1 else -1
    }
}
