/*
 * Builds every export row for a time report up front and then hands them to the writer one at a
 * time. `beforeStart` must run before `hasNextDataRow` or `writeDataRow`, because it fills the
 * lateinit `rows`. `counter` is never reset, so each instance serves a single export pass. Each
 * group yields an optional group row followed by its line rows. Only XLSX writers also get a
 * trailing total row and widened columns.
 */
package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.DataRow
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView

class TimeReportDataSource(
    private val data: TimeReportDataView,
    private val reportName: String,
    internal val exportContext: TimeReportExportContext
) : ExportDataSource {
    /**
     * Index of the next row in `rows` to write; `hasNextDataRow` stops once it reaches
     * `rows.size`.
     */
    private var counter = 0
    private lateinit var rows: List<DataRow>

    override val fileName: String
        get() = reportName

    override fun beforeStart(context: DataExportWriter) {
        // Group sequences are concatenated lazily and only materialised by `toList` below.
        var newRows = data.groups.asSequence()
            .map { line -> flattenGroupLine(line) }
            .flatten()
        if (context is XlsxDataExportWriter) {
            newRows += newTotalRow(data, exportContext)
        }

        rows = newRows.toList()
    }

    private fun flattenGroupLine(group: TimeReportGroupView): Sequence<DataRow> {
        val lines = group.lines
        // The last flag is true only for the final line of a group, e.g. index 2 in a three-line
        // group.
        val lineRows = lines.asSequence().mapIndexed { i, line ->
            newLineRow(group, line, exportContext, i == lines.size - 1)
        }
        // The group heading row is emitted only when the report is grouped; otherwise a group
        // contributes just its lines.
        return if (exportContext.hasGrouping) {
            sequenceOf(newGroupRow(group, exportContext)) + lineRows
        } else {
            lineRows
        }
    }

    override fun writeHeader(context: DataExportWriter) {
        val headerRow = newHeaderRow(data, exportContext)
        headerRow.write(context)
    }

    override fun hasNextDataRow(context: DataExportWriter): Boolean {
        return counter < rows.size
    }

    override fun writeDataRow(context: DataExportWriter) {
        rows[counter].write(context)
        counter++
    }

    override fun beforeEnd(context: DataExportWriter) {
        if (context is XlsxDataExportWriter) {
            val columnsNumber = 10
            val columnWidth = 22
            // The inclusive range sets 11 columns. The width is given as 256 times a character
            // count, so 22 becomes 5632.
            for (columnIndex in 0..columnsNumber) {
                context.worksheet.setColumnWidth(columnIndex, 256 * columnWidth)
            }
            // This must come after the loop, which would otherwise reset column 0 to the common
            // width.
            context.worksheet.setColumnWidth(0, 256 * 50)
        }
    }
}
