/*
 * Builds a one-sheet streaming workbook and writes it to the given stream on close. Each write
 * appends one cell at the current column of the current row. nextRow starts a new row and resets
 * the column, and the first row exists from construction. Dates are stored as calendar values, in
 * the logged-in user's time zone or in UTC. An optional callback lets the caller adjust a cell
 * after a style has been set on it.
 */
package jetbrains.youtrack.reports.export

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.security.loggedInUserOrNull
import org.apache.commons.compress.archivers.zip.Zip64Mode
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xssf.streaming.SXSSFCell
import org.apache.poi.xssf.streaming.SXSSFRow
import org.apache.poi.xssf.streaming.SXSSFSheet
import org.apache.poi.xssf.streaming.SXSSFWorkbook
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.io.Closeable
import java.io.OutputStream

class XlsxWriter(private val outputStream: OutputStream, name: String) : XlsxDataExportWriter, Closeable {

    /**
     * At most 20 rows stay in memory, and older rows are flushed to temporary storage. Zip64 is
     * used only if the output needs it.
     */
    private val workbook = SXSSFWorkbook(20).apply {
        setZip64Mode(Zip64Mode.AsNeeded)
    }
    private val styleFactory = XlsxCellStyleFactory(workbook)

    /**
     * Any failure while creating the sheet becomes a localized error.
     */
    override val worksheet: SXSSFSheet = try {
        workbook.createSheet(WorkbookUtil.createSafeSheetName(name))
    } catch(e: Throwable) {
        throw LocalizedLogicException(LocalizationObject("XlsxWriter.fontconfig.missing"), e)
    }

    private var rowNumber = 0
    private var columnNumber = 0
    /**
     * Row 0 is created here, so rowNumber already points past it and the first cells land in row
     * 0.
     */
    private var row: SXSSFRow = worksheet.createRow(rowNumber++)

    /**
     * The zone is read on every date write and is not cached.
     */
    internal val timeZone: DateTimeZone
        get() = userProfileService.getGeneralUserProfile(loggedInUserOrNull).timeZone

    override fun writeEmptyValue(action: ((SXSSFCell) -> Unit)?) =
        newCell(CellType.BLANK)
                .run { safeAction(this, action) }

    override fun writeString(data: String?, action: ((SXSSFCell) -> Unit)?) =
        newCell(CellType.STRING)
                .apply {
                    // Text is cut to 32767 characters. A null value leaves the string cell empty.
                    if (data != null) setCellValue(data.take(32767)) // XSSF_Max_Text_Length
                }.run { safeAction(this, action) }

    override fun writeInteger(data: Int?, action: ((SXSSFCell) -> Unit)?) =
        newCell(CellType.NUMERIC)
                .apply { if (data != null) setCellValue(data.toDouble()) }
                .run { safeAction(this, action) }

    override fun writeFloat(data: Double?, action: ((SXSSFCell) -> Unit)?) =
        newCell(CellType.NUMERIC)
                .apply { if (data != null) setCellValue(data) }
                .run {
                    // With no callback, the shared default float style is used. With a callback,
                    // the factory's other float style is set before the callback runs.
                    if (action == null) {
                        cellStyle = styleFactory.defaultFloatStyle
                    } else {
                        cellStyle = styleFactory.floatStyle
                        action(this)
                    }
                }

    override fun writeDate(data: Long?, action: ((SXSSFCell) -> Unit)?) =
        writeDateInCell(action) {
            // The zone only shifts the calendar fields. For example, epoch 0 for a UTC+3 user
            // becomes 03:00 on 1 Jan 1970.
            if (data != null) it.setCellValue(DateTime(data, timeZone).toCalendar(null))
        }

    override fun writeDateInUTC0(data: Long?, action: ((SXSSFCell) -> Unit)?) =
        writeDateInCell(action) {
            if (data != null) it.setCellValue(DateTime(data, DateTimeZone.UTC).toCalendar(null))
        }

    private fun writeDateInCell(
            action: ((SXSSFCell) -> Unit)?,
            write: (cell: SXSSFCell) -> Unit
    ) {
        // The cell starts blank and takes its type from the value set. A null date stays blank but
        // still gets a date style.
        newCell(CellType.BLANK)
                .apply { write(this) }
                .run {
                    if (action == null) {
                        cellStyle = styleFactory.defaultDateStyle
                    } else {
                        cellStyle = styleFactory.dateStyle
                        action(this)
                    }
                }
    }

    override fun close() {
        try {
            // The workbook is disposed and closed even if writing fails. Disposing removes the
            // temporary files of flushed rows.
            workbook.write(outputStream)
        } finally {
            workbook.dispose()
            workbook.close()
        }
    }

    fun nextRow() {
        // The column resets to 0, so the next write starts the new row.
        row = worksheet.createRow(rowNumber++)
        columnNumber = 0
    }

    private fun safeAction(
            cell: SXSSFCell,
            action: ((SXSSFCell) -> Unit)?
    ) {
        if (action != null) {
            // Each call with a callback gives the cell its own new style, so the callback's edits
            // don't reach other cells. Without a callback, the cell keeps its default style.
            cell.cellStyle = workbook.createCellStyle()
            action(cell)
        }
    }

    /**
     * The cell takes the current index, and the next write goes one column to the right.
     */
    private fun newCell(cellType: CellType): SXSSFCell = row.createCell(columnNumber++, cellType)

}
