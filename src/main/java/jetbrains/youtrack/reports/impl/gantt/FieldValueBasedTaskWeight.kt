/*
 * Weights tasks by a field value under a supplied comparator, with the inherited time-based weight
 * breaking ties.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.api.parser.IFieldValue

class FieldValueBasedTaskWeight(
    val fieldValue: IFieldValue<*>?,
    val comparator: Comparator<IFieldValue<*>>,
    task: MemoryTask<*, *>
) : TimeTaskWeight(task), Comparable<FieldValueBasedTaskWeight> {

    override fun compareTo(other: FieldValueBasedTaskWeight): Int {
        if (fieldValue == null && other.fieldValue == null) {
            return super.compareTo(other)
        }
        // A missing value ranks below any present value. When both values are missing, the time
        // weight decides.
        if (fieldValue == null && other.fieldValue != null) {
            return -1
        }
        if (other.fieldValue == null) {
            return 1
        }

        // The comparator's result is negated, reversing its order.
        val result = -comparator.compare(fieldValue, other.fieldValue)
        return if (result != 0) {
            result
        } else super.compareTo(other)
    }
}
