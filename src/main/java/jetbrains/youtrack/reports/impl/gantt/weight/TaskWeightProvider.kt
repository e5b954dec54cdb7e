/*
 * Defines the contract for computing the TaskWeight of one in-memory Gantt task.
 */
package jetbrains.youtrack.reports.impl.gantt.weight

import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.TaskWeight

abstract class TaskWeightProvider<P : Any, A> {
    abstract fun getTaskWeight(task: MemoryTask<P, A>): TaskWeight
}
