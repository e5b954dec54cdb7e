/*
 * Writes one report line as a row of cells, once for the spreadsheet writer with line styling and
 * once for the plain writer. Both methods read the same export context flags in the same order as
 * HeaderRow, so each cell falls under its heading. Durations go through the context's format, and
 * text goes to the writer directly.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.LineStyledRow
import jetbrains.youtrack.reports.impl.time.simple.ByIssueGrouping
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView
import jetbrains.youtrack.reports.impl.time.simple.TimeReportLineView

internal class LineRow(
    private val group: TimeReportGroupView,
    private val line: TimeReportLineView,
    private val exportContext: TimeReportExportContext,
    override val isLastLine: Boolean
) : LineStyledRow {

    override fun excelWrite(context: XlsxDataExportWriter) {
        // Issue-grouped lines become a link built from the issue id, the summary and the context's
        // URL getter. Any other grouping writes the plain description.
        if (exportContext.lineGrouping != ByIssueGrouping) {
            context.writeString(line.description, lineCellStyle)
        } else {
            context.writeIssueLink(
                line.issueId,
                line.issueSummary,
                exportContext.urlGetter(),
                lineCellStyle
            )
        }
        // With group estimation on but line estimation off, an empty cell is still written so that
        // later cells stay under their headings.
        if (exportContext.showGroupEstimation) {
            if (exportContext.showLineEstimation)
                exportContext.format.writePeriod(context, line.estimation, lineCellStyle)
            else
                context.writeEmptyValue(lineCellStyle)
        }
        exportContext.format.writePeriod(context, line.duration, lineCellStyle)
        if (exportContext.isIssueView) {
            for ((i, item) in line.fieldValues.withIndex()) {
                // Fields with a period value are written as durations, the rest as text
                val metaValue = line.periodValues.getOrNull(i)
                // periodValues is read with getOrNull, so it may be shorter than fieldValues. With
                // three field values and one period value, fields 1 and 2 are written as text, and
                // a null at index 0 also falls back to text.
                if (metaValue != null)
                    exportContext.format.writePeriod(context, metaValue, lineCellStyle)
                else
                    context.writeString(item, lineCellStyle)
            }
        }
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            // Remaining time is derived from the estimation and the total duration, not from the
            // duration in the Spent time column. With line estimation off, both columns get empty
            // cells.
            if (exportContext.showLineEstimation) {
                exportContext.format.writePeriod(
                    context,
                    remainingTime(line.estimation, line.totalDuration),
                    lineCellStyle
                )
                exportContext.format.writePeriod(context, line.totalDuration, lineCellStyle)
            } else {
                context.writeEmptyValue(lineCellStyle)
                context.writeEmptyValue(lineCellStyle)
            }
        }
        if (exportContext.showWorkTypes) {
            // Cells follow exportContext.workTypes. A type missing from the line's map passes null
            // to writePeriod.
            exportContext.workTypes.forEach {
                exportContext.format.writePeriod(context, line.typeDurations[it], lineCellStyle)
            }
        }
    }

    override fun simpleWrite(context: DataExportWriter) {
        // The plain export starts every line with the group's display name, matching the Group
        // name heading.
        context.writeString(group.displayName(true))

        if (exportContext.lineGrouping != ByIssueGrouping) {
            context.writeString(line.description)
        } else {
            // Issue grouping writes the id and the summary as two separate plain cells.
            context.writeString(line.issueId)
            context.writeString(line.issueSummary)
        }
        if (exportContext.showGroupEstimation) {
            if (exportContext.showLineEstimation)
                exportContext.format.writePeriod(context, line.estimation)
            else
                context.writeEmptyValue()
        }
        exportContext.format.writePeriod(context, line.duration)
        if (exportContext.isIssueView) {
            for ((i, item) in line.fieldValues.withIndex()) {
                val metaValue = line.periodValues.getOrNull(i)
                if (metaValue != null)
                    exportContext.format.writePeriod(context, metaValue)
                else
                    context.writeString(item)
            }
        }
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            if (exportContext.showLineEstimation) {
                exportContext.format.writePeriod(
                    context,
                    remainingTime(line.estimation, line.totalDuration)
                )
                exportContext.format.writePeriod(context, line.totalDuration)
            } else {
                context.writeEmptyValue()
                context.writeEmptyValue()
            }
        }
        if (exportContext.showWorkTypes) {
            exportContext.workTypes.forEach {
                exportContext.format.writePeriod(context, line.typeDurations[it])
            }
        }
    }
}
