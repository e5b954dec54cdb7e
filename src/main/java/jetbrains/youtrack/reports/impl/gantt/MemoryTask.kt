/*
 * Holds one task of an in-memory schedule: its estimate, spent time, subtask tree, dependencies
 * and computed start and end times. Generated dependencies are keyed by blocking leaf, so repeats
 * only add reasons. Both dependency kinds count each distinct blocking leaf once for a leaf.
 * defineLeafParameters reads end and idealEnd of every generated blocker, so those must be set
 * first or the safe getters throw. defineParentParameters then rolls leaf values up the tree.
 */
package jetbrains.youtrack.reports.impl.gantt

import java.util.LinkedList

import jetbrains.youtrack.reports.ReportCalculationException

open class MemoryTask<P : Any, A>(
    var estimation: Double,
    var spentTime: Double?,
    val payload: P,
    val assignee: A? = null,
    val startDate: Double = 0.0,
    val resolved: Boolean = false,
    val localId: Long = payload.toString().hashCode().toLong()
) {

    var topoIndex: Int? = null
    var weight: TaskWeight? = null
    var start: Double? = null
    var end: Double? = null
    var idealStart: Double? = null
    var idealEnd: Double? = null
    var parent: MemoryTask<P, A>? = null

    /**
     * Counts distinct blocking leaves. It only grows when both tasks are leaves and the blocker
     * had not yet recorded this task in dependentTasks.
     */
    var requiredTasksCount = 0
    val dependentTasks: MutableCollection<MemoryTask<P, A>> = hashSetOf()

    val subtasks: MutableList<MemoryTask<P, A>> = LinkedList()

    val realDependencies: MutableList<MemoryDependency<P, A>> = LinkedList()

    /**
     * A linked map keeps insertion order for generatedDependencies.
     */
    private val generatedDependencyMap = linkedMapOf<MemoryTask<P, A>, MemoryDependency<P, A>>()
    val generatedDependencies: Collection<MemoryDependency<P, A>> get() = generatedDependencyMap.values

    var firstLeafIndex = 0
    var lastLeafIndex = 0

    /**
     * Each safe getter returns the field, or throws ReportCalculationException if it has not been
     * computed.
     */
    val safeStart get() = start ?: throw ReportCalculationException("Trial to use undefined property 'start' in task $this")
    val safeEnd get() = end ?: throw ReportCalculationException("Trial to use undefined property 'end' in task $this")
    val safeIdealStart
        get() = idealStart ?: throw ReportCalculationException("Trial to use undefined property 'idealStart' in task $this")
    val safeIdealEnd
        get() = idealEnd ?: throw ReportCalculationException("Trial to use undefined property 'idealEnd' in task $this")
    val safeTopoIndex
        get() = topoIndex ?: throw ReportCalculationException("Trial to use undefined property 'topoIndex' in task $this")

    /**
     * Estimation 5 with spent 7 and unresolved gives 7. Spent 3 and unresolved gives 5. Once
     * resolved, spent time always wins.
     */
    val length
        get() = if (spentTime != null && (resolved || spentTime!! > estimation)) {
            spentTime!!
        } else {
            estimation
        }

    fun addSubtask(subtask: MemoryTask<P, A>): Boolean {
        subtask.parent = this
        return subtasks.add(subtask)
    }

    fun addRealDependency(blocking: MemoryTask<P, A>): Boolean {
        // A repeated real dependency is listed again but counted once.
        countDependency(blocking)
        return realDependencies.add(MemoryDependency(blocking, this))
    }

    val isLeaf: Boolean get() = subtasks.isEmpty()

    private fun countDependency(blocking: MemoryTask<P, A>) {
        if (blocking.isLeaf && isLeaf && blocking.dependentTasks.add(this)) requiredTasksCount++
    }

    fun addGeneratedDependency(blockingLeaf: MemoryTask<P, A>, parentalDependency: MemoryDependency<P, A>) {
        val found = generatedDependencyMap[blockingLeaf]
        if (found == null) {
            countDependency(blockingLeaf)
            generatedDependencyMap[blockingLeaf] = MemoryDependency(blockingLeaf, this, parentalDependency)
        } else {
            found.merge(parentalDependency)
        }
    }

    internal fun defineLeafParameters(order: Int) {
        topoIndex = order

        // Blockers ending at 3 and 8 give start 8, and length 2 then gives end 10. With no
        // blockers, start is 0.0. Only generated dependencies are consulted, not realDependencies.
        start = generatedDependencies.maxByOrNull { it.blocking.safeEnd }?.blocking?.safeEnd ?: 0.0
        end = safeStart + length

        // Ideal times use idealEnd and the plain estimate, so overruns do not shift them.
        idealStart = generatedDependencies.maxByOrNull { it.blocking.safeIdealEnd }?.blocking?.safeIdealEnd ?: 0.0
        idealEnd = safeIdealStart + estimation
    }

    /**
     * Recurses depth-first, so leaves must already have their parameters defined.
     */
    internal fun defineParentParameters() {
        if (subtasks.isNotEmpty()) {
            // The parent's own estimate and spent time are replaced by sums over its children.
            estimation = 0.0
            if (spentTime != null) spentTime = 0.0
            subtasks.forEach { subtask ->
                subtask.defineParentParameters()
                // The parent spans from its earliest child start to its latest child end and takes
                // the smallest topoIndex.
                if (topoIndex == null || subtask.safeTopoIndex < safeTopoIndex) topoIndex = subtask.topoIndex
                if (start == null || subtask.safeStart < safeStart) start = subtask.start
                if (end == null || subtask.safeEnd > safeEnd) end = subtask.end
                if (idealStart == null || subtask.safeIdealStart < safeIdealStart) idealStart = subtask.idealStart
                if (idealEnd == null || subtask.safeIdealEnd > safeIdealEnd) idealEnd = subtask.idealEnd
                val childSpentTime = subtask.spentTime
                // Children without spent time are skipped. If the parent had none, it stays null.
                // Otherwise children with 2 and 3 give 5.
                if (childSpentTime != null) {
                    val spentTimeSum = spentTime
                    spentTime = if (spentTimeSum != null) spentTimeSum + childSpentTime else null
                }
                estimation += subtask.estimation
            }
            subtasks.sortBy { it.start }
        }
    }


    /**
     * Equality and hash use only payload, so tasks with equal payloads collide in dependentTasks
     * and generatedDependencyMap.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MemoryTask<*, *>) {
            return false
        }
        if (payload != other.payload) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return payload.hashCode()
    }

    override fun toString(): String {
        return payload.toString()
    }
}
