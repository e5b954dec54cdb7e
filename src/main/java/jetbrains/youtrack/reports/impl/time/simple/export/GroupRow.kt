/*
 * Writes one summary line for a group in a time report export, either as styled spreadsheet cells
 * or as plain values. Both methods read the same export context flags, which decide which columns
 * appear and their order: name, optional estimation, duration, blanks for fields in issue view,
 * remaining and total time, then one cell per work type.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.GroupStyledRow
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView

internal class GroupRow(private val group: TimeReportGroupView, private val exportContext: TimeReportExportContext) :
        GroupStyledRow {
    override fun excelWrite(context: XlsxDataExportWriter) {
        context.writeString(group.displayName(full = true)) {
            it.withGrayBackground()
        }
        if (exportContext.isIssueView) {
            // In issue view this blank merges with the name cell, so the name spans two columns.
            context.writeEmptyValue { it.mergeWithPreviousCell(); it.withGrayBackground() }
        }
        if (exportContext.showGroupEstimation) {
            exportContext.format.writePeriod(context, group.estimation, groupCellStyle)
        }
        exportContext.format.writePeriod(context, group.duration, groupCellStyle)
        if (exportContext.isIssueView) {
            // One blank is written per field name, so the cells after them shift by the number of
            // fields.
            for (i in 0 until exportContext.fieldNames.size) {
                context.writeEmptyValue(groupCellStyle)
            }
        }
        // Remaining time comes from remainingTime applied to the estimation and the total
        // duration, and it is written only when estimation columns are shown.
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            exportContext.format.writePeriod(context, remainingTime(group.estimation, group.totalDuration), groupCellStyle)
            exportContext.format.writePeriod(context, group.totalDuration, groupCellStyle)
        }
        if (exportContext.showWorkTypes) {
            for (type in exportContext.workTypes) {
                // The map lookup gives null for a type with no work in this group, and writePeriod
                // receives that null.
                exportContext.format.writePeriod(context, group.typeDurations[type], groupCellStyle)
            }
        }
    }

    override fun simpleWrite(context: DataExportWriter) {
        context.writeString(group.displayName(full = true))
        if (exportContext.isIssueView) {
            context.writeEmptyValue()
        }
        context.writeEmptyValue()
        if (exportContext.showGroupEstimation) {
            exportContext.format.writePeriod(context, group.estimation)
        }
        exportContext.format.writePeriod(context, group.duration)
        if (exportContext.isIssueView) {
            for (i in 0 until exportContext.fieldNames.size) {
                context.writeEmptyValue()
            }
        }
        if (exportContext.showGroupEstimation && exportContext.showRemainingTime) {
            exportContext.format.writePeriod(context, remainingTime(group.estimation, group.totalDuration))
            exportContext.format.writePeriod(context, group.totalDuration)
        }
        if (exportContext.showWorkTypes) {
            for (type in exportContext.workTypes) {
                exportContext.format.writePeriod(context, group.typeDurations[type])
            }
        }
    }

}
