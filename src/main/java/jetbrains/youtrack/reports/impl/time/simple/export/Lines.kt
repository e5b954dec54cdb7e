/*
 * Chooses the row for one report line: work item grouping gets WorkItemViewLineRow, and any other
 * grouping gets the general LineRow. Both receive the same group, line, context and last-line
 * flag.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.reports.impl.time.DataRow
import jetbrains.youtrack.reports.impl.time.simple.ByWorkItemGrouping
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView
import jetbrains.youtrack.reports.impl.time.simple.TimeReportLineView

fun newLineRow(
    group: TimeReportGroupView,
    line: TimeReportLineView,
    exportContext: TimeReportExportContext,
    isLastLine: Boolean
): DataRow = when {
    exportContext.lineGrouping == ByWorkItemGrouping ->
        WorkItemViewLineRow(group, line, exportContext, isLastLine)
    else ->
        LineRow(group, line, exportContext, isLastLine)
}
