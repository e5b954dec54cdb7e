/*
 * Decides which reports a user may see, moves each report through the states NEW, CALCULATING,
 * READY and ERROR, and judges when stored report data is stale. tryGetData joins these steps: it
 * asks isOutdated, reads stored data through the data mapper when the report is READY and fresh,
 * and otherwise resets the report to CALCULATING. ready and error then end a calculation and stamp
 * lastCalculated. issuesOf turns a report's query into a secured issue query. All state lives on
 * the report entity, so these calls change it in place.
 */
package jetbrains.youtrack.reports

import java.lang.System.currentTimeMillis
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.reports.impl.RangeReport
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import jetbrains.youtrack.reports.impl.history.rate.XdRateReport
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.union
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ReportsService {

    @Autowired
    private lateinit var reportsDataMapper: ReportsDataMapper

    /**
     * Visible reports are the union of four sets: those shared with the all-users group, other
     * owners' reports shared with any of the user's remaining groups, the user's own reports, and
     * reports shared with the user directly. Reports marked hidden are then dropped from the
     * result, including the user's own.
     */
    fun accessibleReports(user: XdUser = loggedInUser): XdQuery<XdReport<Any>> {
        // This is used only for the group-shared branch, because the user's own reports are added
        // separately below.
        val notOwn = XdReport.filter { ne(it.owner, user) }

        var result = XdReport.filter { contains(it.visibleToGroups, xdAllUsersGroup) }
        user.userGroupsExcludingAllUserGroups.asSequence().forEach { group ->
            result = result.union(notOwn.filter { contains(it.visibleToGroups, group) })
        }
        return result
                .union(XdReport.filter { eq(it.owner, user) })
                .union(XdReport.filter { contains(it.visibleToUsers, user) })
                .filter { ne(it.hidden, true) }
    }


    /**
     * From CALCULATING this records ERROR and stamps the calculation time. afterError throws if
     * report.error is null, so callers must set the error before calling. From READY the report
     * goes back to CALCULATING, and every other state is left unchanged.
     */
    fun error(report: XdReport<*>) {
        when (report.state) {

            XdReportState.CALCULATING -> {
                report.state = XdReportState.ERROR
                afterError(report)
                afterCalculate(report)
            }
            XdReportState.READY -> {
                report.state = XdReportState.CALCULATING
            }
        }
    }

    /**
     * Only a report that is CALCULATING can become READY. Calls made in any other state are
     * ignored.
     */
    fun ready(report: XdReport<*>) {
        if (report.state != XdReportState.CALCULATING)
            return
        report.state = XdReportState.READY
        afterCalculate(report)
    }

    /**
     * NEW, READY and ERROR all move to CALCULATING, and ERROR also clears its stored error. A
     * report that is already CALCULATING stays as it is.
     */
    fun reset(report: XdReport<*>) {
        when (report.state) {

            XdReportState.ERROR -> {
                report.clearError()
                report.state = XdReportState.CALCULATING
            }

            XdReportState.READY -> {
                report.state = XdReportState.CALCULATING
            }

            XdReportState.NEW -> {
                report.state = XdReportState.CALCULATING
            }

            else -> { /* do nothing */ }
        }
    }

    /**
     * Ends a calculation by stamping the current time and clearing the flag that isOutdated checks
     * before any time-based test.
     */
    private fun afterCalculate(report: XdReport<*>) {
        report.lastCalculated = currentTimeMillis()
        report.requiresRecalculation = false
    }

    private fun afterError(report: XdReport<*>) {
        if (report.error == null)
            throw IllegalArgumentException(localizer.localizedMsg("Report.State.machine.Exception_type_was_not_specified"))
    }

    /**
     * Try to read report's data and validate it.
     * Reset report to CALCULATING state and trigger data calculation if data for the report was not calculated or is outdated.
     * @return report's data if it was calculated already and is valid (is not outdated and read successfully)
     */
    fun <T, W : XdReport<out T>> tryGetData(report: W): T? {
        var data: T? = null
        // A report that was never calculated has a null lastCalculated and is not outdated. If
        // such a report has no data, neither branch below runs and null is returned.
        val outdated = isOutdated(report)
        when {
            // An outdated report is reset only when it is not already CALCULATING. Otherwise null
            // is returned and the report is left alone.
            outdated && report.state != XdReportState.CALCULATING -> resetAndTriggerCalculation(report)
            !outdated && report.state == XdReportState.READY && report.hasData -> {
                try {
                    data = reportsDataMapper.read<T>(report)
                } catch (e: Exception) {
                    // When a read fails, the mapper handles the exception, the report is reset,
                    // and data stays null.
                    reportsDataMapper.handleReadException(e, report)
                    resetAndTriggerCalculation(report)
                }
            }
        }
        return data
    }

    fun resetAndTriggerCalculation(report: XdReport<*>) {
        //do not clear data when returning result of some GET request
        val isGET = gapRequest?.method?.equals("get", ignoreCase = true) ?: false
        // During a GET request nothing is changed, so a read never clears data or changes state.
        if (!isGET) {
            report.data = null
            report.lastCalculated = null
            reset(report)
            // Writes the cleared data and new state to storage right away.
            flush()
        }
    }

    fun issuesOf(report: XdReport<*>, parseResult: IssuesParseResult? = null, context: ISearchContext = contextFactory.createSearchContext(report.owner), sorted: Boolean = false): XdQuery<XdIssue> {
        // Unless a parse result is supplied, the report's query is parsed against its readable
        // projects within the owner's search context. Any syntax error aborts with
        // ParseErrorException.
        val searchResult = parseResult ?: issueSearchParser.parse(report.readableProjects.asIterable(), report.query, context)
        searchResult.syntaxErrors?.let { syntaxErrors ->
            if (isNotEmpty(syntaxErrors)) {
                throw ParseErrorException(syntaxErrors.toList(), context, "Report.query", "Can't parse report query")
            }
        }

        var requestBuilder = requestBuilderFactory.newRequestBuilder(searchResult)
                .secure()

        // Sorting is applied only when the caller asks for it and the query is not ordered by
        // relevance.
        if (sorted && !searchResult.shouldSortByRelevance(null))
            requestBuilder = requestBuilder.sort()

        return requestBuilder.issues()
    }

    /**
     * @return true if the report's data should be recalculated.
     * If report data is not yet calculated, returns false.
     */
    fun isOutdated(report: XdReport<*>): Boolean {
        val lastCalculated = report.lastCalculated
        if (lastCalculated == null)
            return false

        if (report.requiresRecalculation)
            return true

        val now = currentTimeMillis()
        // A range report whose window ended before both now and the last calculation covers a
        // closed period, so age alone never makes it stale. For example, a range ending at 1000
        // that was calculated at 1500 is still fresh at 2000.
        if (report is RangeReport) {
            val reportRange = report.findRange()
            if (reportRange != null) {
                val rangeTo = reportRange.getRange(now).to
                if (rangeTo < now && rangeTo < lastCalculated)
                  return false
            }
        }

        // For these five types the limit is fixed at 600000 ms. Data calculated 700000 ms ago is
        // therefore outdated.
        val timeSinceCalculated = now - lastCalculated
        return when (report) {
            is XdElkaReport,
            is XdFlatDistributionReport,
            is XdRateReport,
            is XdMatrixReport,
            // ten minutes
            is XdTimeReport -> timeSinceCalculated > 600000L
            else -> {
                // Other reports use their own interval, and 0 or -1 means they never go stale by
                // age. For example, an interval of 60000 with data 70000 ms old counts as
                // outdated.
                val invalidationInterval = report.invalidationInterval
                invalidationInterval != 0L &&
                        invalidationInterval != -1L &&
                        timeSinceCalculated > invalidationInterval
            }
        }
    }

}
