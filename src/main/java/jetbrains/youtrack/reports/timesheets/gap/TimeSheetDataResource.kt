/*
 * Serves one time sheet's report over REST. The entity getter returns the whole calculated report.
 * Sub-paths return a single group, a single line inside a group, or an ungrouped total, and the
 * CSV and XLSX endpoints stream an export. Every endpoint first resolves a from/to window from the
 * request's "from" and "to" parameters, falling back to the current week or month. The full
 * calculation is computed once per resource instance and shared by doGet and both exports, while
 * the group, line and total endpoints recompute only the group they need.
 */
package jetbrains.youtrack.reports.timesheets.gap

import javax.servlet.http.HttpServletResponse
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Context

import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.persistent.XdNamedRange
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.youtrack.api.reports.dataExporterFactory
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.reports.impl.time.TimeFormat
import jetbrains.youtrack.reports.impl.time.gap.sheet.TimeSheetReportData
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetDataJson
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetExportDataSource
import jetbrains.youtrack.reports.impl.time.sheet.XdTimeSheetReportScale
import jetbrains.youtrack.reports.timesheets.GroupMeta
import jetbrains.youtrack.reports.timesheets.TempTimeSheetLine
import jetbrains.youtrack.reports.timesheets.TimeSheetTempGroup
import jetbrains.youtrack.reports.timesheets.TimeSheetsService
import jetbrains.youtrack.reports.timesheets.persistence.TimeSheetGrouping
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import jetbrains.youtrack.timetracking.persistence.toMidnightInUTC

import kotlin.LazyThreadSafetyMode.NONE

import kotlinx.dnq.query.toList

class TimeSheetDataResource(private val timeSheet: XdTimeSheet, private val top: Int, private val timeSheetsService: TimeSheetsService) : EntityGetter<TimeSheetReportData> {

    /**
     * Chosen at construction from weekMode; the non-null assertion throws if the named range
     * cannot be resolved.
     */
    private val defaultPeriod: DatePeriod = dateFieldService.findDatePeriod(if (timeSheet.weekMode) XdNamedRange.THIS_WEEK else XdNamedRange.THIS_MONTH)!!

    /**
     * Computed on first access without locking, so doGet and both exports reuse one result and the
     * request period is read only at that moment; cells are per day.
     */
    private val pureData: TimeSheetDataJson by lazy(NONE) {
        val (from, to) = getPeriod()
        timeSheetsService.calculate(timeSheet.asTimeSheet(from, to), top, hashMapOf(), XdTimeSheetReportScale.DAY)
    }

    /**
     * Request values are parsed with toLong, so a non-numeric value throws NumberFormatException;
     * each missing bound falls back on its own, e.g. only "from" given keeps the default end
     * converted to UTC midnight.
     */
    fun getPeriod(): Pair<Long, Long> {
        val def = defaultPeriod
        return (gapRequest?.getParameter("from")?.toLong() ?: def.from.toMidnightInUTC()) to
                (gapRequest?.getParameter("to")?.toLong() ?: def.to.toMidnightInUTC())
    }

    override fun doGet() = TimeSheetReportData(pureData, timeSheet.isIssueView)

    /**
     * @param groupId      key of the group which [lineId] belongs to
     */
    @GET
    @Path("/groups/{groupId}/{lineId}")
    fun getLine(@PathParam("groupId") groupId: String, @PathParam("lineId") lineId: String): TimeSheetDataLine {
        val (from, to) = getPeriod()
        val group = timeSheetsService.getGroupOf(timeSheet.asTimeSheet(from, to), groupId, hashMapOf()) ?: throw NotFoundException()

        // Issue lines are searched before user lines, so an id present in both resolves to the
        // issue line.
        val line = group.issuesConsumer.lines[lineId] ?: group.usersConsumer.lines[lineId] ?: throw NotFoundException()

        return TimeSheetDataLine(line)
    }

    @GET
    @Path("/groups/{groupId}")
    fun getGroup(@PathParam("groupId") groupId: String): TimeSheetDataLine {
        val (from, to) = getPeriod()
        val group = timeSheetsService.getGroupOf(timeSheet.asTimeSheet(from, to), groupId, hashMapOf()) ?: throw NotFoundException()
        return group.toDataLine()
    }

    @GET
    @Path("/total")
    fun getTotal(): TimeSheetDataLine {
        val (from, to) = getPeriod()
        // A grouping with all three fields null collapses the sheet into one bucket, which is then
        // looked up by the no-grouping key.
        val group = timeSheetsService.getGroupOf(timeSheet.asTimeSheet(from, to, TimeSheetGrouping(null, null, null)), GroupMeta.NO_GROUPING.key, hashMapOf()) ?: throw NotFoundException()
        return group.toDataLine()
    }

    private fun TimeSheetTempGroup.toDataLine(): TimeSheetDataLine {
        // With no issue lines the result is an empty line spanning the group's ticks.
        if (issuesConsumer.lines.isEmpty()) {
            return TimeSheetDataLine(TempTimeSheetLine(ticks))
        }

        val result = TempTimeSheetLine(ticks)
        for (line in issuesConsumer.lines.values) {
            // Cells with no work are null and are skipped; every work item from every issue line
            // is merged into one summary line.
            for (item in line.cells.flatMap { it ?: emptyList() }) {
                result.addWorkItem(item)
            }
        }

        return TimeSheetDataLine(result)
    }

    @GET
    @Produces("text/csv")
    fun exportCsv(@Context response: HttpServletResponse) {
        val exporter = dataExporterFactory.forMime("text/csv")!!
        exporter.export(getDataSource(), response)
    }

    @GET
    @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    fun exportXlsx(@Context response: HttpServletResponse) {
        val exporter = dataExporterFactory.forMime("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")!!
        exporter.export(getDataSource(), response)
    }

    private fun getDataSource(): TimeSheetExportDataSource {
        // Trailing slashes are trimmed so the exporter can append paths; the value may be null.
        val baseUrl = xdNotificationsConfig.baseUrl?.trimEnd('/')
        return TimeSheetExportDataSource(
                pureData,
                timeSheet.hasGrouping,
                TimeFormat.fromRequest(),
                XdTimeSheetReportScale.DAY,
                gapRequest?.getParameter("userView") != null,
                "timesheet " + timeSheet.projects.toList().joinToString { it.displayName }
        ) { baseUrl }
    }
}
