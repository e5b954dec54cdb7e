/*
 * Captures the task length at construction and compares weights by it in ascending order.
 */
package jetbrains.youtrack.reports.impl.gantt

abstract class TimeTaskWeight(task: MemoryTask<*, *>): TaskWeight{

    var timeWeight = task.length

    fun compareTo(other: TimeTaskWeight): Int {
        return timeWeight.compareTo(other.timeWeight)
    }
}
