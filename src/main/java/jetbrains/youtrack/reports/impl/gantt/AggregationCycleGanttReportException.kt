/*
 * Signals a circular parent-child chain in a Gantt report, naming each task id on the path joined
 * by the aggregation link name and ending with the repeated task.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.reports.ReportCalculationException

class AggregationCycleGanttReportException(
    val path: Set<MemoryTask<*, *>>,
    val cycledTask: MemoryTask<*, *>,
    val aggregationLinkName: String
) : ReportCalculationException() {

    /**
     * The lambda runs on every read, so the message is rebuilt from the current path each time.
     */
    override val message: String
        get() = {
            "The report cannot be calculated. Circular parent-child relationship detected: " +
            path.joinToString(" $aggregationLinkName ") { it.payload.toId() } +
            " $aggregationLinkName ${cycledTask.payload.toId()}"
        }.invoke()
}
