/*
 * Holds the scheduling pipeline shared by the concrete algorithms. run walks the task tree
 * depth-first, numbering leaves and collecting declared dependencies. It then turns each
 * dependency between two tasks into leaf-to-leaf dependencies for every pair of their leaves. Next
 * it lets the subclass place leaves on the timeline, and finally lets root tasks derive their own
 * parameters. Leaf ranges index into dfsOrderLeaves, so collection must finish before expansion.
 * topoSort orders leaves with blockers first and reports dependency cycles.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.AggregationCycleGanttReportException
import jetbrains.youtrack.reports.impl.gantt.DependencyCycleGanttReportException
import jetbrains.youtrack.reports.impl.gantt.LinkNameResolver
import jetbrains.youtrack.reports.impl.gantt.MemoryDependency
import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import java.util.LinkedList

abstract class GanttReportAlgorithm<P : Any, A>(val resolver: LinkNameResolver) {

    /**
     * Leaves in depth-first order; each task's subtree occupies the contiguous index range
     * firstLeafIndex..lastLeafIndex of this list.
     */
    val dfsOrderLeaves: MutableList<MemoryTask<P, A>> = ArrayList()
    /**
     * Tasks on the current recursion path, used to detect aggregation cycles; each task is removed
     * again when its subtree is done.
     */
    val entered = LinkedHashSet<MemoryTask<P, A>>()

    fun run(rootTasks: List<MemoryTask<P, A>>): List<MemoryTask<P, A>> {

        val actualDependencies = LinkedList<MemoryDependency<P, A>>()
        rootTasks.forEach { collectLeavesAndRealDependencies(it, actualDependencies) }

        // For example, a dependent covering leaves 3..4 and a blocker covering leaf 7 yield leaf
        // dependencies 3 on 7 and 4 on 7.
        actualDependencies.forEach { dependency ->
            (dependency.dependent.firstLeafIndex..dependency.dependent.lastLeafIndex).forEach { i ->
                val dependentLeaf = dfsOrderLeaves[i]
                (dependency.blocking.firstLeafIndex..dependency.blocking.lastLeafIndex).forEach { j ->
                    val blockingLeaf = dfsOrderLeaves[j]
                    dependentLeaf.addGeneratedDependency(blockingLeaf, dependency)
                }
            }
        }

        placeLeavesOnTimeline()

        rootTasks.forEach { it.defineParentParameters() }
        return rootTasks
    }

    abstract fun placeLeavesOnTimeline()

    internal open fun collectLeavesAndRealDependencies(task: MemoryTask<P, A>, dependencies: MutableCollection<MemoryDependency<P, A>>) {

        dependencies.addAll(task.realDependencies)

        entered.add(task)
        val subtasks = task.subtasks;

        // The next free slot becomes the first leaf index; for a leaf, first and last index end up
        // equal.
        task.firstLeafIndex = dfsOrderLeaves.size;
        if (subtasks.isEmpty()) {
            dfsOrderLeaves.add(task)
        } else {
            subtasks.forEach { subtask ->
                if (entered.contains(subtask)) {
                    throw AggregationCycleGanttReportException(entered, subtask, resolver.aggregationLinkName())
                }
                collectLeavesAndRealDependencies(subtask, dependencies)
            }
        }

        entered.remove(task)
        // Set after the recursion, so it covers every leaf appended by the subtasks.
        task.lastLeafIndex = dfsOrderLeaves.size - 1
    }

    internal fun topoSort(leaves: Collection<MemoryTask<P, A>>): Collection<MemoryTask<P, A>> {
        val entered = LinkedHashSet<MemoryTask<P, A>>()
        val visited = HashSet<MemoryTask<P, A>>()
        val sorted = ArrayList<MemoryTask<P, A>>(leaves.size)
        leaves.forEach { leaf -> topoVisit(leaf, entered, visited, sorted) }
        return sorted
    }

    private fun topoVisit(leaf: MemoryTask<P, A>,
                          entered: LinkedHashSet<MemoryTask<P, A>>,
                          visited: MutableSet<MemoryTask<P, A>>,
                          sorted: MutableList<MemoryTask<P, A>>) {

        // A leaf that is still on the path has been reached again through its own blockers, so the
        // generated dependencies loop.
        if (entered.contains(leaf)) {
            throw DependencyCycleGanttReportException(entered, leaf, resolver.aggregationLinkName(), resolver.dependencyLinkName())
        }

        // Post-order: all blocking leaves are appended before the leaf itself, and visited keeps
        // each leaf to a single entry in sorted.
        if (!visited.contains(leaf)) {
            entered.add(leaf)
            leaf.generatedDependencies.forEach { topoVisit(it.blocking, entered, visited, sorted) }
            entered.remove(leaf)
            visited.add(leaf)
            sorted.add(leaf)
        }
    }
}
