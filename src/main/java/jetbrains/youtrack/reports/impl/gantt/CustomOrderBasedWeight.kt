/*
 * Orders tasks by an explicit custom position, then by the inherited time-based weight, and then
 * by local id.
 */
package jetbrains.youtrack.reports.impl.gantt

class CustomOrderBasedWeight(
    task: MemoryTask<*, *>,
    /**
     * A lower position gives a greater weight.
     */
    var positionInOrder: Int = Int.MAX_VALUE
) : TimeTaskWeight(task), Comparable<CustomOrderBasedWeight> {
    val localId: Long = task.localId

    override fun compareTo(other: CustomOrderBasedWeight): Int {
        // The comparison is negated, so position 1 ranks above position 5; tasks left at
        // Int.MAX_VALUE rank lowest.
        var result = -positionInOrder.compareTo(other.positionInOrder)
        if (result != 0) {
            return result
        }
        result = super.compareTo(other)
        if (result != 0) {
            return result
        }
        // The final id tie-break also ranks lower ids higher.
        return -localId.compareTo(other.localId)
    }
}
