/*
 * Flattens a tree of in-memory scheduled tasks into a serializable blob. addTask writes one row
 * per task and recurses into subtasks, mapping each child id to its parent id. It also gathers,
 * per task, the ids of the tasks blocking it. build() turns both maps into lists next to the task
 * rows, so every root should be added before build is called.
 */
package jetbrains.youtrack.reports.impl.gantt

import java.util.LinkedList

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.ReportCalculationException

internal class GanttReportDataBlobBuilder {
    private val aggregations: MutableMap<StringId, StringId> = HashMap()
    private val dependencies: MutableMap<StringId, MutableSet<StringId>> = HashMap()
    /**
     * Rows keep insertion order, so each parent precedes its subtasks (depth-first pre-order).
     */
    private val tasks: MutableList<GanttTaskJson> = LinkedList()

    fun addTask(task: MemoryTask<XdIssue, XdUser>) {
        val issue = task.payload
        val id: StringId = issue.entityId.toString()
        val assigneeId: StringId? = task.assignee?.entityId?.toString()
        // If a timing getter fails, nothing is appended and the failure is rethrown wrapped.
        try {
            tasks += GanttTaskJson(
                id = id,
                assigneeId = assigneeId,
                startDate = task.startDate,
                start = task.safeStart,
                end = task.safeEnd,
                idealStart = task.safeIdealStart,
                idealEnd = task.safeIdealEnd,
                estimation = task.estimation,
                spentTime = task.spentTime,
                leaf = task.subtasks.isEmpty()
            )
        } catch (rce: ReportCalculationException) {
            throw ReportCalculationException("Could not serialize data", rce)
        }
        for (subtask in task.subtasks) {
            addTask(subtask)
            // Keyed by child id, so a subtask reached under two parents keeps the last parent.
            aggregations[subtask.payload.entityId.toString()] = id
        }
        for (realDependency in task.realDependencies) {
            val dependency: StringId = realDependency.blocking.payload.entityId.toString()
            // A task gets an entry only once it has a blocker, and repeated blockers collapse in
            // the set.
            val set = dependencies.getOrPut(id) { HashSet() }
            set += dependency
        }
    }

    fun build(): GanttReportDataJson {
        val aggregationsList = aggregations.map { (key, value) -> GanttReportAggregationsJson(key, value) }
        val dependenciesList = dependencies.map { (key, value) -> GanttReportDependenciesJson(key, value) }
        return GanttReportDataJson(
            tasks = tasks,
            aggregations = aggregationsList,
            dependencies = dependenciesList
        )
    }
}
