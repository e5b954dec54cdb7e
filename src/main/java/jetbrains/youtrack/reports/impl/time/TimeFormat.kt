/*
 * Writes a time period, given in minutes, to an export as a raw integer, as fractional hours, or
 * as hours-and-minutes text. The format is read from the request's format parameter. The two
 * writePeriod overloads apply the same choice to the spreadsheet writer, which also takes a cell
 * action, and to the generic writer.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat

import org.apache.poi.xssf.streaming.SXSSFCell

enum class TimeFormat {

    MINUTES, HOURS, UI;

    fun writePeriod(context: XlsxDataExportWriter, data: Int?, action: ((SXSSFCell) -> Unit)? = null) {
        when (this) {
            UI -> context.writeString(uiFormat(data), action)
            MINUTES -> context.writeInteger(data, action)
            // Divides minutes by 60 as a double, so 90 becomes 1.5; a null value stays null.
            HOURS -> context.writeFloat(data?.let { it.toDouble() / 60 }, action)
        }
    }

    fun writePeriod(context: DataExportWriter, data: Int?) {
        when (this) {
            UI -> context.writeString(uiFormat(data))
            MINUTES -> context.writeInteger(data)
            HOURS -> context.writeFloat(data?.let { it.toDouble() / 60 })
        }
    }

    private fun uiFormat(value: Int?) = value?.let { periodValueService.format(it, format = XdPeriodFieldFormat.HOURS_MINUTES) }

    companion object {
        /**
         * The match ignores case; a missing request, a missing parameter or any other value falls
         * back to MINUTES.
         */
        fun fromRequest() = when (gapRequest?.getParameter("format")?.lowercase()) {
            "ui" -> UI
            "hours" -> HOURS
            else -> MINUTES
        }
    }
}
