/*
 * Feeds time sheet data to an export writer as a precomputed list of rows. beforeStart must run
 * first: it turns each group into an optional group head row followed by its line rows, and adds a
 * total row only for xlsx writers. writeHeader then writes the header row, and hasNextDataRow and
 * writeDataRow step a counter through the list. beforeEnd sets xlsx column widths by scale.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.DataRow
import jetbrains.youtrack.reports.impl.time.TimeFormat

internal class TimeSheetExportDataSource(
  private val data: TimeSheetDataJson,
  private val hasGrouping: Boolean,
  private val format: TimeFormat,
  private val scale: XdTimeSheetReportScale,
  private val userView: Boolean,
  private val reportName: String,
  private val urlGetter: () -> String?
) : ExportDataSource {
  /**
   * Index of the next row to write; it is never reset, so one instance serves a single pass over
   * the rows.
   */
  private var counter = 0
  /**
   * Set in beforeStart; calling hasNextDataRow or writeDataRow before that throws.
   */
  private lateinit var rows: List<DataRow>
  override val fileName get() = reportName
  override fun beforeStart(context: DataExportWriter) {
    rows = data.groups.flatMap {
      val dataRows = mutableListOf<DataRow>()
      getGroupHeadRow(it)?.let {
        dataRows.add(it)
      }
      dataRows.addAll(getGroupLineRows(it))
      dataRows.asSequence()
    }
    if (context is XlsxDataExportWriter) {
      rows = rows.plus(getTotalRow(data))
    }
  }

  /**
   * Head rows exist only when grouping is on, so ungrouped exports list line rows directly.
   */
  private fun getGroupHeadRow(group: TimeSheetGroupJson) = if (hasGrouping) GroupRow(data, format, group, true, userView) else null

  /**
   * The view decides the line list; the last line is flagged by index, e.g. with 3 lines only i ==
   * 2 is marked last.
   */
  private fun getGroupLineRows(group: TimeSheetGroupJson) =
    (if (userView) group.userLines else group.issueLines).let { lines ->
      lines.asSequence().mapIndexed { i, line -> LineRow(data, format, group, line, userView, i == lines.size - 1, urlGetter) }
    }

  private fun getTotalRow(data: TimeSheetDataJson) = TotalRow(data, format, hasGrouping, userView)

  override fun writeHeader(context: DataExportWriter) {
    HeaderRow(data, hasGrouping, userView, scale).write(context)
  }

  override fun hasNextDataRow(context: DataExportWriter) = counter < rows.size

  override fun writeDataRow(context: DataExportWriter) {
    rows[counter].write(context)
    counter++
  }

  override fun beforeEnd(context: DataExportWriter) {
    // Widths cover columns 0 through headers.size + 10, e.g. 5 headers give 16 columns, each set
    // to the scale's width times 256.
    data.headers.size.let {
      if (context is XlsxDataExportWriter) {
        var width: Int = when (scale) {
          XdTimeSheetReportScale.DAY -> 10
          XdTimeSheetReportScale.WEEK -> 12
          else -> 22
        }
        for (columnIndex in 0..it + 10) {
          context.worksheet.setColumnWidth(columnIndex, 256 * width)
        }
        // the first column holds the row names and gets a wider width
        context.worksheet.setColumnWidth(0, 256 * 50)
      }
    }
  }
}
