/*
 * Writes a time sheet group's summary row. The Excel form uses a gray background and bold total;
 * the plain form writes unstyled cells. Both write the group's total spent time and then one
 * period per entry in lineSpentTime.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.GroupStyledRow
import jetbrains.youtrack.reports.impl.time.TimeFormat
import org.apache.poi.ss.util.CellRangeAddress

internal class GroupRow(private val data: TimeSheetDataJson, private val format: TimeFormat,
                        private val group: TimeSheetGroupJson,
                        private val hasGrouping: Boolean, private val userView: Boolean) : GroupStyledRow {
  override fun excelWrite(context: XlsxDataExportWriter) {
    // Counts the leading cells written before the total, which sets how many columns are merged.
    var index = 0;

    if (hasGrouping) {
      context.writeString(group.displayName) { it.withGrayBackground() }
      index += 1
    }

    if (!userView) {
      context.writeEmptyValue { it.withGrayBackground() }
      context.writeEmptyValue { it.withGrayBackground() }
      context.writeEmptyValue { it.withGrayBackground() }
      index += 3
    }
    format.writePeriod(context, group.spentTime) {
      // The merge happens only when the three blank cells were written, that is outside user view.
      // With grouping, index is 4 and columns 0 to 3 merge; without grouping, index is 3 and
      // columns 0 to 2 merge. In user view, index is 1 or 0 and nothing merges.
      if (index > 2) {
        it.row.sheet.addMergedRegion(CellRangeAddress(it.row.rowNum, it.row.rowNum, 0, index - 1))
      }
      it.bold().withGrayBackground()

    }
    group.lineSpentTime.forEach {
      format.writePeriod(context, it, groupCellStyle)
    }
  }

  override fun simpleWrite(context: DataExportWriter) {
    // Unlike the Excel form, this writes the display name whether or not grouping is on. It adds
    // one extra blank cell outside user view and always three more blanks.
    context.writeString(group.displayName)
    if (!userView) {
      context.writeEmptyValue()
    }
    context.writeEmptyValue()
    context.writeEmptyValue()
    context.writeEmptyValue()
    format.writePeriod(context, group.spentTime)
    group.lineSpentTime.forEach {
      format.writePeriod(context, it)
    }
  }
}
