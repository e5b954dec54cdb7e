/*
 * Factories pick the header and total row for an export by line grouping: work item grouping gets
 * its own row types, and every other grouping falls back to HeaderRow and TotalRow.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.reports.impl.time.DataRow
import jetbrains.youtrack.reports.impl.time.simple.ByWorkItemGrouping
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView

internal fun newHeaderRow(
    data: TimeReportDataView,
    exportContext: TimeReportExportContext
): DataRow = when {
    exportContext.lineGrouping == ByWorkItemGrouping -> WorkItemViewHeaderRow(exportContext)
    else -> HeaderRow(data, exportContext)
}

internal fun newTotalRow(
    data: TimeReportDataView,
    exportContext: TimeReportExportContext
): DataRow = when {
    exportContext.lineGrouping == ByWorkItemGrouping -> WorkItemViewTotalRow(data, exportContext.format)
    else -> TotalRow(data, exportContext)
}
