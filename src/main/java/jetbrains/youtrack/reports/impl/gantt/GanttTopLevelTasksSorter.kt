/*
 * Returns a new list ordered ascending by topoIndex, keeping ties in input order.
 */
package jetbrains.youtrack.reports.impl.gantt

/**
 * Sorts task according to task.topoIndex
 */

object GanttTopLevelTasksSorter {
    fun <P : Any, A> addSorting(filledTasks: List<MemoryTask<P, A>>): List<MemoryTask<P, A>> {
        return filledTasks.sortedBy { it.topoIndex }
    }
}
