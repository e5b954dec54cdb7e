/*
 * Runs an event-driven schedule with at most capacity tasks in progress at once. Leaves with no
 * unfinished required tasks enter the available queue in reverse weight order. Each loop step
 * either finishes the earliest-ending task in progress, or moves the clock to the next postponed
 * start date. Finishing a task releases its dependents and one blocked task of the same assignee.
 * Available tasks are then started at currentTime until capacity is reached. A task whose
 * startDate lies ahead is parked in postponedTasks, and a task whose assignee is busy is parked in
 * blockedTasks.
 */
package jetbrains.youtrack.reports.impl.gantt.algorithm

import jetbrains.youtrack.reports.impl.gantt.LinkNameResolver
import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import java.util.PriorityQueue
import java.util.TreeMap

open class MaxWIPCapacityGanttReportAlgorithm<P : Any, A> constructor(resolver: LinkNameResolver, val capacity: Int) : GanttReportAlgorithm<P, A>(resolver) {

    val arrangedTasks = mutableListOf<MemoryTask<P, A>>()

    /**
     * The initial size is capped at 100, so a capacity of Int.MAX_VALUE does not allocate a huge
     * queue.
     */
    val tasksInProgress =
            PriorityQueue<MemoryTask<P, A>>(Math.min(100, capacity), TasksComparatorByEndThenWeightReversed)
    val availableTasks = PriorityQueue<MemoryTask<P, A>>(10, TasksComparatorByWeightReversed)

    /**
     * Waiting tasks keyed by assignee; a task lands here when another task of the same assignee is
     * already in progress.
     */
    private val blockedTasks = HashMap<A?, PriorityQueue<MemoryTask<P, A>>>()
    /**
     * Keyed by startDate in ascending order, so firstKey is the earliest pending start and tasks
     * sharing a date are released together.
     */
    private val postponedTasks = TreeMap<Double, MutableSet<MemoryTask<P, A>>>()

    var currentTime = 0.0
    var lastTopoIndex = 0

    override fun placeLeavesOnTimeline() {
        // Called for its cycle check, which throws DependencyCycleGanttReportException when
        // generated dependencies loop.
        topoSort(dfsOrderLeaves)
        dfsOrderLeaves.filter { it.requiredTasksCount == 0 }.forEach { availableTasks.add(it) }
        while (tasksInProgress.isNotEmpty() || availableTasks.isNotEmpty() || postponedTasks.isNotEmpty()) {
            // finish the earliest-ending task in progress, unless a postponed task starts before it ends
            run {
                if (tasksInProgress.isNotEmpty()) {
                    val currentTask = tasksInProgress.element()
                    // A task's end is its safeStart plus its length.
                    val end = currentTask.safeStart + currentTask.length
                    if (postponedTasks.isNotEmpty()) {
                        val nextPostponedStart = postponedTasks.firstKey()
                        // A postponed task becomes startable before this end, so time jumps to
                        // that start instead; the current task stays queued and is checked again
                        // on the next iteration.
                        if (end > nextPostponedStart) {
                            makePostponedTasksAvailable();
                            return@run
                        }
                    }

                    tasksInProgress.poll()
                    currentTask.end = end
                    currentTime = end;
                    arrangedTasks.add(currentTask)

                    // requiredTasksCount counts unfinished required tasks, and a dependent becomes
                    // available when its last one finishes.
                    currentTask.dependentTasks.forEach { dependentTask ->
                        dependentTask.requiredTasksCount--
                        if (dependentTask.requiredTasksCount == 0) {
                            availableTasks.add(dependentTask)
                        }
                    }

                    // Only the highest-ranked blocked task of this assignee is released; the rest
                    // wait for later finishes of that assignee.
                    if (currentTask.assignee != null) {
                        val blocked = blockedTasks[currentTask.assignee]
                        if (blocked != null && !blocked.isEmpty()) {
                            availableTasks.add(blocked.poll());
                        }
                    }

                    currentTask.idealStart = currentTask.start
                    // When start is null, idealEnd falls back to 0.0 plus the estimation.
                    currentTask.idealEnd = (currentTask.start ?: 0.0) + currentTask.estimation
                    currentTask.topoIndex = lastTopoIndex++

                } else {
                    makePostponedTasksAvailable();
                }
            }

            // With capacity Int.MAX_VALUE this loop drains availableTasks on every pass.
            while (!availableTasks.isEmpty() && tasksInProgress.size < capacity) {
                val newTask = availableTasks.poll()
                if (newTask.startDate > currentTime) {
                    postponedTasks.getOrPut(newTask.startDate) { HashSet() }.add(newTask)
                    continue
                }

                if (newTask.assignee != null) {
                    // Linear scan keeps one task per assignee in progress; tasks with a null
                    // assignee are never blocked.
                    if (tasksInProgress.any { task -> task.assignee == newTask.assignee }) {
                        blockedTasks
                                .getOrPut(newTask.assignee) { PriorityQueue(TasksComparatorByWeightReversed) }
                                .add(newTask)
                        continue
                    }
                }

                newTask.start = currentTime
                tasksInProgress.add(newTask)
            }
        }
    }

    /**
     * Advances currentTime to the earliest postponed startDate and returns every task with that
     * date to availableTasks.
     */
    private fun makePostponedTasksAvailable() {
        if (postponedTasks.isEmpty())
            return;

        val time = postponedTasks.firstKey();
        currentTime = time
        // firstKey was just read, so remove finds the set; the empty fallback only satisfies the
        // nullable type.
        val tasks = postponedTasks.remove(time) ?: setOf()
        availableTasks.addAll(tasks)
    }

}
