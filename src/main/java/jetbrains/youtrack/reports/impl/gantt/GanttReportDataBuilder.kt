/*
 * Rebuilds report objects from a stored blob whose times are day offsets from the report's from
 * date. TimestampCalculator turns these offsets into dates using the work-week settings, and
 * asMinutes turns them into minutes using minutes per day. build first sets the report's end dates
 * and durations. It then creates one GanttTask per issue that still exists and collects them in
 * result. Finally it links parents to children, adding the remaining estimation of unresolved
 * children to the parent, and links blockers to the tasks they block.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.link.IssueLinkType
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.find
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.reports.impl.gantt.gap.GanttReportData
import jetbrains.youtrack.reports.impl.gantt.gap.GanttTask
import jetbrains.youtrack.reports.impl.gantt.gap.GanttTaskDependency
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.timetracking.workTimeSettings

import mu.KLogging

import org.joda.time.DateTimeZone

class GanttReportDataBuilder(val json: GanttReportDataJson? = null, val report: XdGanttReport) {
    /**
     * Keyed by issue id and filled by the task loop; the link loops look ids up here, so a skipped
     * issue yields null link ends.
     */
    val result = mutableMapOf<String, GanttTask>()
    private val workDaysMask = workTimeSettings._worksDaysOfWeek
    private val daysAWeek = timeTrackingProvider.daysAWeek
    private val minutesADay = timeTrackingProvider.minutesPerDay

    companion object : KLogging()

    fun build(): GanttReportData? {
        if (json == null) {
            return null
        }
        val data = GanttReportData()
        data.reportStartDate = report.from

        val tc = TimestampCalculator(
            daysAWeek = daysAWeek,
            workDaysMask = workDaysMask,
            reportStartDate = data.reportStartDate,
            ownerTimeZone = DateTimeZone.UTC
        )

        if (!json.tasks.isEmpty()) {
            val lastIdealTask = json.tasks.maxByOrNull { it.idealEnd }
            // The report's ideal end is the largest idealEnd, e.g. tasks ending at 3.0 and 5.5
            // days give 5.5, which is 2640 minutes with 480 minutes a day.
            val reportIdealEndTimestamp = lastIdealTask?.idealEnd ?: 0.0
            data.reportEndDate = tc.calculate(reportIdealEndTimestamp)
            data.reportDurationMinutes = asMinutes(reportIdealEndTimestamp)

            val lastTask = json.tasks.maxByOrNull { it.end }
            val reportActualEndTimestamp = lastTask?.end ?: 0.0
            data.reportActualEndDate = tc.calculate(reportActualEndTimestamp)
            data.reportActualDurationMinutes = asMinutes(reportActualEndTimestamp)
        } else {
            // An empty report has zero length and ends where it starts.
            data.reportEndDate = data.reportStartDate
            data.reportActualEndDate = data.reportStartDate
            data.reportDurationMinutes = 0
            data.reportActualDurationMinutes = 0
        }

        /**
         * Lookups run inside the loop's try, so a removed issue skips only its own task.
         */
        fun StringId.getIssue() = find(transientEntityStore, Issue::class.java, this)
        fun StringId?.getAssignee() = this?.let { find(transientEntityStore, User::class.java, this) }

        for (task in json.tasks) {
            val id: StringId = task.id
            try {
                val issue = id.getIssue()
                val series = GanttTask(issue, task.assigneeId.getAssignee())

                series.start = tc.calculate(task.start, true)
                // The estimation bar keeps the ideal span but starts at the actual start: start
                // 2.0, idealStart 1.0, idealEnd 1.5 gives an end from 2.5.
                val estimatedDuration = task.idealEnd - task.idealStart
                val idealEndIsIdealStart = estimatedDuration.isEqual(0.0)
                // A zero span reuses series.start, so both ends of an empty bar are exactly equal.
                series.estimationEnd =
                    if (idealEndIsIdealStart) series.start else tc.calculate(task.start + estimatedDuration)
                series.resolutionEnd = if (task.start.isEqual(task.end)) series.start else tc.calculate(task.end)
                // A startDate of zero or below means none is set.
                series.startDate = if (task.startDate > 0) tc.calculate(task.startDate, true) else null
                // Spent-time ends are set only for leaf tasks that have spent time.
                if (task.leaf && task.spentTime != null) {
                    series.spentTimeEnd =
                        if (task.spentTime.toDouble().isEqual(0.0)) series.start else tc.calculate(task.start + task.spentTime.toDouble())
                }
                series.idealStart = tc.calculate(task.idealStart, true)
                series.idealEstimationEnd =
                    if (idealEndIsIdealStart) series.idealStart else tc.calculate(task.idealEnd)
                series.estimationMinutes = asMinutes(task.estimation)
                series.spentTimeMinutes = if (task.spentTime != null) asMinutes(task.spentTime) else null
                result[id] = series

            } catch (e: EntityRemovedInDatabaseException) {
                logger.info("Issue with id $id was removed from database and is not included in Gantt report " + report.entity.toIdString())
            }
        }

        val aggregationLink = report.aggregationLink
        /**
         * A dependency is added whenever the parent exists, even if the child was skipped and is
         * null.
         */
        json.aggregations.forEach { aggregation ->
            val parent = result[aggregation.value]
            val child = result[aggregation.key]
            parent?.aggregations?.add(
                GanttTaskDependency(
                    source = parent,
                    target = child,
                    issueLinkType = aggregationLink?.entity?.let { XodusDatabase.wrap(IssueLinkType::class.java, it) },
                    linkDirection = report.aggregationLinkDirection
                )
            )
            if (parent != null && child != null) {
                val spentTime = child.spentTimeMinutes ?: 0

                // unresolved children add their not yet spent estimation to the parent
                val issue = child.issue
                // Example: unresolved child with 600 estimated and 240 spent minutes adds 360;
                // spent at or above the estimation, or a resolved child, adds nothing and leaves
                // the total null if no child adds.
                if (issue?.resolved == null) {
                    if (child.estimationMinutes > spentTime) {
                        parent.remainingEffortMinutes = (parent.remainingEffortMinutes ?: 0) +
                                (child.estimationMinutes - spentTime)
                    }
                }
            }
        }

        val dependencyLink = report.dependencyLink
        json.dependencies.forEach { dependency ->
            val target = result[dependency.key]
            dependency.value.forEach { sourceId ->
                val source = result[sourceId]
                source?.dependencies?.add(
                    GanttTaskDependency(
                        source = source,
                        target = target,
                        issueLinkType = dependencyLink?.entity?.let { XodusDatabase.wrap(IssueLinkType::class.java, it) },
                        linkDirection = report.dependencyLinkDirection
                    )
                )
            }
        }
        /**
         * mutableMapOf keeps insertion order, so the tasks stay in blob order at the front of the
         * list.
         */
        data.tasks.addAll(0, result.values.toList())
        return data
    }

    /**
     * Doubles within 1e-10 count as equal, absorbing rounding in the offset arithmetic.
     */
    private fun Double.isEqual(another: Double) = Math.abs(this - another) <= 1.0e-10f

    /**
     * Rounds day fractions to whole minutes, e.g. 0.5 day at 480 minutes a day gives 240.
     */
    private fun asMinutes(value: Double) = Math.round(value * minutesADay).toInt()
}
