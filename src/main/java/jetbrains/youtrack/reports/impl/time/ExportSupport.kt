/*
 * Styles spreadsheet cells and writes issue references as hyperlinked cells. The cell helpers are
 * extensions that return the same cell, so calls chain, and each one edits the cell's existing
 * style. The writer helpers give writeString a callback built by withIssueLink. That callback adds
 * the link and a blue underlined font first, then runs the caller's tweak. Each font helper
 * installs a newly created font, so the last font-setting step wins.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import org.apache.poi.common.usermodel.HyperlinkType
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.Font
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.streaming.SXSSFCell
import org.apache.poi.xssf.streaming.SXSSFWorkbook
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFHyperlink

interface ExportSupport {
    /**
     * Sets a new bold font on the style, so a later withGreyFont or tweak font replaces it rather
     * than adding to it.
     */
    fun SXSSFCell.bold() = apply {
        val font = row.sheet.workbook.createFont()
        font.bold = true
        cellStyle.setFont(font)
    }

    fun SXSSFCell.withGreyFont() = apply {
        val font = row.sheet.workbook.createFont()
        font.color = IndexedColors.GREY_50_PERCENT.index
        cellStyle.setFont(font)
    }

    fun SXSSFCell.withBottomBorder() = apply {
        cellStyle.borderBottom = BorderStyle.THIN
    }

    /**
     * Assumes the style is an XSSFCellStyle; any other style class fails the cast.
     */
    fun SXSSFCell.withGrayBackground() = apply {
        val cellStyle = cellStyle as XSSFCellStyle
        cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.index)
        cellStyle.fillPattern = FillPatternType.SOLID_FOREGROUND
    }

    // Merges the first two columns of the cell's row
    fun SXSSFCell.mergeWithPreviousCell() =
            apply {
                // Only the row number is used, so the merged region covers columns 0 to 1
                // whichever column the cell sits in.
                row.sheet.addMergedRegion(CellRangeAddress(row.rowNum, row.rowNum, 0, 1))
            }

    /**
     * Writes two cells in turn, the ID and then the summary, and both link to the same issue
     * address built from idReadable.
     */
    fun XlsxDataExportWriter.writeIssueLink(idReadable: String?,
                                            summary: String?,
                                            url: String?,
                                            tweak: ((SXSSFCell) -> Unit)? = null) {
        val workbook = worksheet.workbook
        writeString(idReadable, withIssueLink(url, workbook, idReadable, tweak))
        writeString(summary, withIssueLink(url, workbook, idReadable, tweak))
    }

    fun XlsxDataExportWriter.writeIssueID(idReadable: String?,
                                          url: String?,
                                          tweak: ((SXSSFCell) -> Unit)? = null) {
        val workbook = worksheet.workbook
        writeString(idReadable, withIssueLink(url, workbook, idReadable, tweak))
    }

    fun XlsxDataExportWriter.writeIssueSummary(idReadable: String?,
                                               summary: String?,
                                               url: String?,
                                               tweak: ((SXSSFCell) -> Unit)? = null) {
        val workbook = worksheet.workbook
        writeString(summary, withIssueLink(url, workbook, idReadable, tweak))
    }


    private fun withIssueLink(
            url: String?,
            workbook: SXSSFWorkbook,
            idReadable: String?,
            tweak: ((SXSSFCell) -> Unit)?): (SXSSFCell) -> Unit =
            { cell ->
                if (url != null) {
                    val link = workbook.creationHelper.createHyperlink(HyperlinkType.URL) as XSSFHyperlink
                    val font = workbook.createFont()
                    font.underline = Font.U_SINGLE
                    font.color = IndexedColors.BLUE.index
                    // For url "base" and idReadable "X-1", the address is "base/issue/X-1".
                    link.address = "$url/issue/$idReadable"
                    link.label = cell.stringCellValue
                    cell.hyperlink = link
                    cell.cellStyle.setFont(font)
                }
                tweak?.invoke(cell)
            }
}
