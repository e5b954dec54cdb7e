/*
 * Carries export settings shared by all rows. Its derived flags decide which estimation columns
 * are written and whether the issue layout applies.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.reports.impl.time.TimeFormat
import jetbrains.youtrack.reports.impl.time.simple.ByIssueGrouping
import jetbrains.youtrack.reports.impl.time.simple.ByProjectGrouping
import jetbrains.youtrack.reports.impl.time.simple.LineGrouping

data class TimeReportExportContext(
    val lineGrouping: LineGrouping,
    val format: TimeFormat,
    val showWorkTypes: Boolean,
    val showRemainingTime: Boolean,
    val workTypes: List<String>,
    val fieldNames: List<String>,
    val hasGrouping: Boolean,
    val isWorkItemGrouping: Boolean,
    val urlGetter: () -> String?
) {
    /**
     * The group estimation is hidden only when grouping by work item.
     */
    val showGroupEstimation: Boolean
        get() = !isWorkItemGrouping
    val isIssueView: Boolean
        get() = lineGrouping == ByIssueGrouping
    /**
     * Line estimation appears only for issue or project line grouping; every other grouping omits
     * it.
     */
    val showLineEstimation: Boolean
        get() = lineGrouping == ByIssueGrouping || lineGrouping == ByProjectGrouping
}
