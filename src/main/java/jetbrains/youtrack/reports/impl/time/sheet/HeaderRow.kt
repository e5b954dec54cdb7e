/*
 * Writes the header row of a time sheet export, either as a styled spreadsheet row through
 * excelWrite or as a plain row through simpleWrite. Both write fixed label columns first, then one
 * column per entry of data.headers, labelled by scale: DAY writes the period start as a date,
 * while WEEK and MONTH write "start - end" text. Week labels use a fixed day-month pattern, and
 * month labels use the date pattern from the general profile of the logged-in user. In userView
 * the spreadsheet row drops the summary, estimation and total columns, but the plain row drops
 * only summary.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import java.text.SimpleDateFormat
import java.util.TimeZone

import jetbrains.charisma.date.dateFormatter
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.reports.export.XlsxDataExportWriter
import jetbrains.youtrack.reports.impl.time.HeaderStyledRow

internal class HeaderRow(private val data: TimeSheetDataJson,
                         private val hasGrouping: Boolean,
                         private val userView: Boolean,
                         private val scale: XdTimeSheetReportScale) : HeaderStyledRow {

    /**
     * Both formatters are set to UTC, so a period boundary formats as the same calendar day
     * whatever the server zone is.
     */
    private val weeksFormatter = SimpleDateFormat("dd MMM").also {
        it.timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * The pattern is looked up once, when the row is built, from the profile of
     * loggedInUserOrNull.
     */
    private val monthsFormatter = SimpleDateFormat(dateFormatter.getDatePatternForName(
            userProfileService.getGeneralUserProfile(loggedInUserOrNull).dateFieldFormat)).also {
        it.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun excelWrite(context: XlsxDataExportWriter) {
        with(context) {
            // The style lambda applies the shared header style and then adds a bottom border and
            // grey font to this first cell.
            writeString(if (hasGrouping) "Group/Item" else "Item") {
                headerCellStyle(it)
                it.withBottomBorder().withGreyFont()
            }
            // This matches LineRow.excelWrite, which writes the issue link, estimation and total
            // only outside userView, so the later columns line up.
            if (!userView) {
                writeString("Summary", headerCellStyle)
                writeString("Estimation", headerCellStyle)
                writeString("Total spent time", headerCellStyle)
            }
            writeString("Spent time", headerCellStyle)
            // Labels are written in list order, and each LineRow writes its cells in list order
            // after its fixed columns.
            data.headers.forEach {
                when (scale) {
                    XdTimeSheetReportScale.DAY -> {
                        writeDateInUTC0(it.start, headerCellStyle)
                    }
                    XdTimeSheetReportScale.WEEK -> {
                        writeExcel(weeksFormatter, it)
                    }
                    XdTimeSheetReportScale.MONTH -> {
                        writeExcel(monthsFormatter, it)
                    }
                }
            }
        }
    }

    private fun XlsxDataExportWriter.writeExcel(formatter: SimpleDateFormat,
                                                it: TimeSheetHeaderJson) {
        // The label joins the formatted start and end with " - ", so with the weekly "dd MMM"
        // pattern a week shows as two day-month parts.
        writeString("${formatter.format(it.start)} - ${formatter.format(it.end)}") {
            it.withBottomBorder().withGreyFont()
        }
    }

    override fun simpleWrite(context: DataExportWriter) {
        with(context) {
            // The plain header starts with group name and item to match LineRow.simpleWrite, which
            // writes group.displayName first.
            writeString("Group name")
            writeString("Item")
            // Only Summary depends on userView, because LineRow.simpleWrite always writes
            // estimation and total.
            if (!userView) writeString("Summary")
            writeString("Estimation")
            writeString("Total spent time")
            writeString("Spent time")

            data.headers.forEach {
                when (scale) {
                    XdTimeSheetReportScale.DAY -> {
                        writeDate(it.start)
                    }
                    XdTimeSheetReportScale.WEEK -> {
                        writeCSV(weeksFormatter, it)
                    }
                    XdTimeSheetReportScale.MONTH -> {
                        writeCSV(monthsFormatter, it)
                    }
                }
            }
        }
    }

    private fun DataExportWriter.writeCSV(formatter: SimpleDateFormat,
                                          it: TimeSheetHeaderJson) {
        writeString("${formatter.format(it.start)} - ${formatter.format(it.end)}")
    }
}
