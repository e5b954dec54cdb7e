/*
 * Builds POI cell styles for number and date cells in a streaming workbook.
 */
package jetbrains.youtrack.reports.export

import jetbrains.charisma.date.dateFormatter
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.security.loggedInUserOrNull

import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.xssf.streaming.SXSSFWorkbook

class XlsxCellStyleFactory(private val workbook: SXSSFWorkbook) {
    /**
     * These are created once at construction, so every cell that uses a default style shares one
     * style instead of adding a new one.
     */
    private val floatCellStyle = floatStyle;
    private val dateCellStyle = dateStyle;

    private val dateFormat: String
        get() = dateFormatter.getDatePatternForName(userProfileService.getGeneralUserProfile(loggedInUserOrNull).dateFieldFormat)

    val defaultFloatStyle: CellStyle
        get() = floatCellStyle

    /**
     * Each read creates and registers a new style in the workbook, showing up to three decimal
     * digits.
     */
    val floatStyle: CellStyle
        get() = workbook.createCellStyle().apply {
            dataFormat = workbook.createDataFormat().getFormat("#.###")
        }

    val defaultDateStyle: CellStyle
        get() = dateCellStyle

    /**
     * Uses the date pattern named in the logged-in user's profile, looked up again on each read.
     */
    val dateStyle: CellStyle
        get() = workbook.createCellStyle().apply { dataFormat = workbook.createDataFormat().getFormat(dateFormat) }


}
