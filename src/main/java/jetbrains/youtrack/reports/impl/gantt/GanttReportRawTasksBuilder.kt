/*
 * Builds Gantt tasks from report issues. Each issue passed to addIssue becomes a top-level task,
 * and the issues reached through the aggregation link are turned into subtasks, recursively, up to
 * the report's maximum tree depth. Every task created, at any depth, is recorded in a shared pool
 * keyed by the issue's local id. build must run after all issues are added, because it walks each
 * tree and links a dependency only when the blocking issue already has a task in the pool.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.reports.impl.gantt.weight.TaskWeightProvider
import jetbrains.youtrack.reports.impl.gantt.weight.getTaskWeightProvider
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlinx.dnq.query.asIterable
import mu.KLogging
import org.joda.time.DateTimeZone

/**
 *  Assembles raw tasks into a bidirectional tree
 */

class GanttReportRawTasksBuilder(
        val report: XdGanttReport
) {

    companion object : KLogging()

    /**
     * Holds every task created, top-level or nested, keyed by local entity id; a later task for
     * the same id replaces the earlier entry.
     */
    var pool: MutableMap<Long, MemoryTask<XdIssue, XdUser>> = HashMap()

    var rawTasks: MutableList<MemoryTask<XdIssue, XdUser>> = mutableListOf()
    /**
     * Top-level tasks start at depth 1 and children are added only while depth is below this
     * value, so with maxDepth 3 the tree holds depths 1, 2 and 3, and with maxDepth 1 there are no
     * subtasks.
     */
    val maxDepth = report.maxIssueTreeDepth

    val weightProvider: TaskWeightProvider<XdIssue, XdUser>? = getTaskWeightProvider(report.capacityConfig)

    val timestampCalculator = TimestampCalculator(
            daysAWeek = timeTrackingProvider.daysAWeek,
            workDaysMask = workTimeSettings._worksDaysOfWeek,
            reportStartDate = report.from,
            ownerTimeZone = DateTimeZone.UTC
    )

    /**
     * Fails with a NullPointerException when the report has no aggregation link; the dependency
     * link below behaves the same way.
     */
    private val directedAggregationLink: DirectedLink = report.aggregationLink!!.getDirectedLink(report.aggregationLinkDirection)

    private val directedDependencyLink: DirectedLink = report.dependencyLink!!.getDirectedLink(report.dependencyLinkDirection)

    fun addIssue(issue: XdIssue) {
        rawTasks.add(createTask(issue, 1))
    }

    /**
     * Dependencies are resolved here rather than in createTask, so a blocking issue that is added
     * later can still be found in the pool.
     */
    fun build(): List<MemoryTask<XdIssue, XdUser>> {
        rawTasks.forEach { fillDependencies(it) }

        return rawTasks
    }

    private fun createTask(
            issue: XdIssue,
            depth: Int,
            parent: MemoryTask<XdIssue, XdUser>? = null
    ): MemoryTask<XdIssue, XdUser> {
        // A negative value is clamped to 0 with a warning, and spent time is handled the same way.
        var estimation = issue.getValueInDays(report.estimationField, report.estimationTimeUnit)
        if (estimation < 0) {
            logger.warn {
                "Detected negative estimation $estimation in issue ${issue.idReadable}, " +
                        "for the correct calculation it will be replaced by 0"
            }
            estimation = 0.0
        }

        // Stays null when the report has no spent-time field, which keeps "not tracked" distinct
        // from zero.
        var spentTime: Double? = null
        if (report.spentTimeField != null) {
            spentTime = issue.getValueInDays(report.spentTimeField, report.spentTimeTimeUnit)
            if (spentTime < 0) {
                logger.warn {
                    "Detected negative spent time $spentTime in issue ${issue.idReadable}, " +
                            "for the correct calculation it will be replaced by 0"
                }
                spentTime = 0.0
            }
        }

        val assignee = report.capacityConfig.getIssueAssignee(issue)
        // the start date counts only when the field is attached to the issue's project
        val startDate = report.startDateField?.let {
            // A field value that is not a Long also falls back to 0.
            if (it.getProjectCustomField(issue.project) != null) it.getValue(issue) as? Long else null
        } ?: 0L


        val task = MemoryTask(
                estimation = estimation,
                spentTime = spentTime,
                payload = issue,
                assignee = assignee,
                startDate = timestampCalculator.calculate(startDate),
                resolved = issue.resolved != null,
                localId = issue.entityId.localId
        ).apply {
            this.parent = parent
            // Runs after the fields are set because the provider reads the task itself; stays null
            // when no provider is configured.
            this.weight = weightProvider?.getTaskWeight(this)
        }

        pool[issue.entityId.localId] = task

        if (depth < maxDepth) {
            issue.getLinkedIssues(directedAggregationLink).asIterable().forEach { childIssue ->
                if (!childIssue.isDraft && childIssue.isAccessible(Operation.READ, report.owner)) {
                    task.addSubtask(createTask(childIssue, depth + 1, task))
                }
            }
        }

        return task
    }

    private fun fillDependencies(task: MemoryTask<XdIssue, XdUser>) {
        task.payload.getLinkedIssues(directedDependencyLink).asIterable().forEach {
            // A blocking issue that has no task in the pool adds no dependency.
            pool[it.entityId.localId]?.let { blockingTask: MemoryTask<XdIssue, XdUser> ->
                task.addRealDependency(blockingTask)
            }
        }

        // Recursion reaches every subtask, so nested tasks get their dependencies too.
        task.subtasks.forEach { fillDependencies(it) }
    }
}
