/*
 * Serves REST endpoints under /current/reports that let the logged-in user list the reports they
 * can access, fetch one report with its parameters and, if asked, its computed data, trigger
 * recalculation, and flip the report's pinned flag for themselves. Every endpoint checks login
 * first, and each one taking a report path parameter then calls assertCanRead before touching the
 * report. Report data goes through toDataJAXB, which picks a bean class from the report's concrete
 * type and casts the stored data to match.
 */
package jetbrains.youtrack.reports.oldRest

import javax.ws.rs.GET
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint
import jetbrains.charisma.rest.RedirectUnauthorized
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.provider.exception.ForbiddenException
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.reports.ReportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.impl.agile.burndown.BurndownReportDataJson
import jetbrains.youtrack.reports.impl.agile.burndown.XdBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.CumulativeFlowReportDataJson
import jetbrains.youtrack.reports.impl.agile.cumulative.XdCumulativeFlowReport
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.MatrixReportDataJson
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.distribution.transition.XdAbstractTransitionReport
import jetbrains.youtrack.reports.impl.elka.ElkaReportDataJson
import jetbrains.youtrack.reports.impl.elka.XdElkaReport
import jetbrains.youtrack.reports.impl.history.interval.IntervalReportDataJson
import jetbrains.youtrack.reports.impl.history.interval.XdAbstractIntervalReport
import jetbrains.youtrack.reports.impl.history.rate.RateReportDataJson
import jetbrains.youtrack.reports.impl.history.rate.XdRateReport
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.simple.ByUserGrouping
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataService
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.sortedBy

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@RedirectUnauthorized
@Transactional
@Component
@Path("/current/reports")
@Produces(MediaType.APPLICATION_XML + ";charset=UTF-8", MediaType.APPLICATION_JSON + ";charset=UTF-8")
class CurrentReportsResource : Resource {

    @Autowired
    private lateinit var reportsService: ReportsService

    @Autowired
    private lateinit var reportParameters: ReportParametersRender

    @Autowired
    private lateinit var timeReportsDataService: TimeReportDataService

    @GET
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    fun get(): List<ReportBeanShort> {
        IsLoggedInSecurityConstraint.check()

        // Reports come from the service's accessible set, sorted ascending by name (the true
        // flag), and are wrapped in short beans without any data.
        return reportsService.accessibleReports().sortedBy(XdReport<*>::name, true).asIterable()
            .map { ReportBeanShort(it) }
    }

    @GET
    @Path("/{report}")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    fun getReport(@Transformer("reportById") @PathParam("report") report: XdReport<*>, @QueryParam("fields") fields: String?): ReportBean {
        IsLoggedInSecurityConstraint.check()
        assertCanRead(report)

        // At most one of data and oldData is filled, because the branches below are exclusive.
        var data: ReportDataBean? = null
        var oldData: ReportDataBean? = null
        // A null or empty fields leaves both null, so the response carries only the report and its
        // parameters.
        if (fields != null && fields.isNotEmpty()) {
            // fields is matched as a substring, so "id,reportData" fills data for a READY or ERROR
            // report, and an ERROR report yields an error bean rather than values. With
            // "reportData,oldData" on a CALCULATING report the first test fails on state and the
            // branch below fills oldData.
            if (fields.contains("reportData") && (report.state == XdReportState.READY || report.state == XdReportState.ERROR)) {
                data = toDataJAXB(report)
            } else if (fields.contains("oldData") && report.state == XdReportState.CALCULATING) {
                // While the report is calculating, whatever data the service still holds is
                // returned as oldData so a client can show it in the meantime.
                oldData = toDataJAXB(report)
            }
        }
        return ReportWithDataBean(report, reportParameters.parametersOf(report), data, oldData)
    }

    @PUT
    @Path("/{report}/recalculate")
    fun recalculate(@Transformer("reportById") @PathParam("report") report: XdReport<*>): Response {
        IsLoggedInSecurityConstraint.check()
        assertCanRead(report)

        // Only read permission is checked before resetting. The response is an empty 200 once the
        // service call returns.
        reportsService.resetAndTriggerCalculation(report)
        return Response.ok().build()
    }

    @PUT
    @Path("/{report}/togglePinned")
    fun togglePinned(@Transformer("reportById") @PathParam("report") report: XdReport<*>): ReportBeanShort {
        IsLoggedInSecurityConstraint.check()

        assertCanRead(report)
        // The pinned flag is per user: the current user's state is read and its negation written,
        // so two calls restore the original state.
        val user = xdLoggedInUser
        val pinned = report.isPinned(user)
        report.setPinned(!pinned, user)
        return ReportBeanShort(report)
    }

    /**
     * Relies on xdLoggedInUser, so callers run it after the login check. A user without read
     * access gets a ForbiddenException with a localized message.
     */
    private fun assertCanRead(report: XdReport<*>) {
        if (!report.canRead(xdLoggedInUser)) {
            throw ForbiddenException(localizer.localizedMsg("canRead.You_don_t_have_premissions_to_view_the_requested_report"))
        }
    }

    /**
     * An ERROR report returns an error bean without reading stored data. null comes back when the
     * service has no data or the report type matches no branch.
     */
    private fun toDataJAXB(report: XdReport<*>): ReportDataBean? {
        if (report.state == XdReportState.ERROR) {
            return ReportDataError(report)
        }

        val data = reportsService.tryGetData(report) ?: return null
        // The first matching branch wins. Each cast assumes the stored data type fits the report
        // class, and a mismatch throws ClassCastException. Flat distribution and transition
        // reports share one bean type.
        return when (report) {
            is XdElkaReport -> CustomDistributionReportDataBean(report, data as ElkaReportDataJson)
            is XdFlatDistributionReport -> FlatDistributionDataBean(report, data as ColumnsDataJson)
            is XdAbstractTransitionReport -> FlatDistributionDataBean(report, data as ColumnsDataJson)
            is XdAbstractIntervalReport -> IntervalReportDataBean(report, data as IntervalReportDataJson)
            is XdRateReport -> RateReportDataBean(report, data as RateReportDataJson)
            is XdMatrixReport -> MatrixReportDataBean(report, data as MatrixReportDataJson)
            is XdBurndownReport -> BurndownDataBean(report, data as BurndownReportDataJson)
            is XdCumulativeFlowReport -> CumulativeFlowBean(report, data as CumulativeFlowReportDataJson)
            is XdTimeReport -> {
                // perUser is true only when the report's grouping id equals ByUserGrouping.id.
                val perUser = ByUserGrouping.id == timeReportsDataService.findGrouping(report)
                TimeReportDataBean(report, timeReportsDataService.newDataView(report, data as LoggedWorkJson), perUser)
            }
            else -> null
        }
    }
}
