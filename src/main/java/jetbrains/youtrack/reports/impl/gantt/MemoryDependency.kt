/*
 * Records that one task blocks another, keeping a list of the dependencies that produced it.
 */
package jetbrains.youtrack.reports.impl.gantt

import java.util.LinkedList

open class MemoryDependency<P : Any, A>(
    val blocking: MemoryTask<P, A>,
    val dependent: MemoryTask<P, A>,
    reason: MemoryDependency<P, A>? = null
) {
    /**
     * Starts with the given reason, if any, and merge appends more without checking for
     * duplicates.
     */
    val reasons: MutableList<MemoryDependency<P, A>> = if (reason != null) {
        LinkedList(listOf(reason))
    } else {
        LinkedList()
    }

    fun merge(dependency: MemoryDependency<P, A>) {
        reasons.add(dependency)
    }
}
