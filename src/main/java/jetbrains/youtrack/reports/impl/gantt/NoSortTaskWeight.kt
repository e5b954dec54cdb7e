/*
 * Orders by time weight first and falls back to assigneeWeight, default 0, only on a tie.
 */
package jetbrains.youtrack.reports.impl.gantt

class NoSortTaskWeight(task: MemoryTask<*,*>) : TimeTaskWeight(task), Comparable<NoSortTaskWeight> {
    var assigneeWeight: Int = 0

    override fun compareTo(other: NoSortTaskWeight): Int {
        val result = super.compareTo(other)
        return if (result == 0) {
            assigneeWeight.compareTo(other.assigneeWeight)
        } else {
            result
        }
    }

}
