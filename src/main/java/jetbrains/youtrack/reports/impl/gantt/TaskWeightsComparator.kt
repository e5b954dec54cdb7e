/*
 * Treats weights as equal unless both are Comparable or null; compareValues puts null first.
 */
package jetbrains.youtrack.reports.impl.gantt

internal object TaskWeightsComparator : Comparator<TaskWeight>{
    override fun compare(o1: TaskWeight?, o2: TaskWeight?): Int {
        return if (o1 !is Comparable<*>? || o2 !is Comparable<*>?) {
            0
        } else compareValues(o1, o2)
    }
}
