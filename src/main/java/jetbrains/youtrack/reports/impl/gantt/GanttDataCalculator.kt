/*
 * Computes Gantt report data. It selects the top-level issues, expands them into raw tasks, and
 * schedules those tasks with an algorithm chosen from the capacity configuration. It then sorts
 * the top-level tasks and serialises them through a blob builder. Each stage consumes only the
 * previous stage's output, so the steps must run in this order.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.impl.gantt.algorithm.AssigneeBasedCapacityGanttReportAlgorithm
import jetbrains.youtrack.reports.impl.gantt.algorithm.InfiniteCapacityGanttReportAlgorithm
import jetbrains.youtrack.reports.impl.gantt.algorithm.MaxWIPCapacityGanttReportAlgorithm
import jetbrains.youtrack.reports.impl.gantt.algorithm.TimeOptimizingGanttReportAlgorithm
import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Service

@Service
class GanttDataCalculator : ReportDataCalculator<GanttReportDataJson, XdGanttReport> {
    override val suitableReportTypes = listOf(XdGanttReport)

    override fun calculate(report: XdGanttReport, monitor: ReportCalculationMonitor): GanttReportDataJson {
        val topLevelIssues = GanttReportTopLevelIssuesSelector.select(report)

        val rawTasksBuilder = GanttReportRawTasksBuilder(report)
        topLevelIssues.asIterable().forEach {
            rawTasksBuilder.addIssue(it)
        }

        val rawTasks = rawTasksBuilder.build()
        val resolver = ReportLinkNameResolver(report)
        // A max-WIP config with no sort property uses the time-optimizing algorithm, and with a
        // sort property it uses the max-WIP algorithm. Any other config uses infinite capacity
        // only when there is neither an assignee field nor a report start-date field; otherwise it
        // is assignee-based.
        val algorithm = when (val capacityConfig = report.capacityConfig) {
            is XdMaxWorkInProgressCapacityConfig -> {
                if (capacityConfig.sortProperty == null) {
                    TimeOptimizingGanttReportAlgorithm<XdIssue, XdUser>(resolver, capacityConfig.maxWorkInProgress)
                } else {
                    MaxWIPCapacityGanttReportAlgorithm<XdIssue, XdUser>(resolver, capacityConfig.maxWorkInProgress)
                }
            }
            else -> {
                if (capacityConfig.assigneeField == null && report.startDateField == null) {
                    InfiniteCapacityGanttReportAlgorithm<XdIssue, XdUser>(resolver)
                } else {
                    AssigneeBasedCapacityGanttReportAlgorithm<XdIssue, XdUser>(resolver)
                }
            }
        }
        val filledTasks = algorithm.run(rawTasks)

        // Sorting happens after scheduling, so it sees the filled-in tasks.
        val sortedTopLevelTasks = GanttTopLevelTasksSorter.addSorting(filledTasks)

        val builder = GanttReportDataBlobBuilder()
        sortedTopLevelTasks.forEach { builder.addTask(it) }

        return builder.build()
    }
}
