/*
 * Picks the export row for a group: a WorkItemGroupRow, which gets only the format, when lines are
 * grouped by work item, and otherwise a GroupRow with the full context.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.reports.impl.time.DataRow
import jetbrains.youtrack.reports.impl.time.simple.ByWorkItemGrouping
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView

internal fun newGroupRow(group: TimeReportGroupView, exportContext: TimeReportExportContext): DataRow {
    return if (exportContext.lineGrouping == ByWorkItemGrouping) {
        WorkItemGroupRow(group, exportContext.format)
    } else {
        GroupRow(group, exportContext)
    }
}
