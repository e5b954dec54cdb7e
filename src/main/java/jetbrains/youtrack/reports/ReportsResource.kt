/*
 * Serves the "reports" REST collection. It lists the reports the current user may see, narrowed by
 * query parameters, and gives each report sub-resources for CSV and XLSX export and for project
 * lookup. getAll starts from the service's accessible reports and applies the pinned, owned and
 * name filters in the database query. It then continues in memory for the template and type
 * filters. Exports look up the report's settings and pass their data source to the exporter
 * registered for the requested MIME type.
 */
package jetbrains.youtrack.reports

import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context

import javax.servlet.http.HttpServletResponse

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.api.reports.dataExporterFactory
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportPin
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.union

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@Path("reports")
class ReportsResource : XodusRootEntitySequenceResource<XdReport<*>>(gapStoreProvider, XdReport, defaultSecurityFilter) {
    @Autowired
    private lateinit var reportsService: ReportsService

    @Autowired
    lateinit var reportsSettingsImpl: ReportsSettingsImpl

    override fun getAll():Sequence<DatabaseEntity> {
        val request = BaseApplication.getNotNullRequest()
        // Templates are dropped only when the parameter is exactly "false"; if it is absent or has
        // any other value, templates stay.
        val excludeTemplates = request.getParameter("templates") == "false"
        // toBoolean is true only for "true" in any letter case, so a malformed value acts like
        // false.
        val onlyPinned = request.getParameter("pinned")?.toBoolean() ?: false
        val onlyOwned = request.getParameter("owned")?.toBoolean() ?: false
        val name = request.getParameter("name")
        // The parameter is split on commas without trimming, so "A, B" yields " B", which matches
        // no class name.
        val types = request.getParameter("types")?.split(",")
        var reportsSequence = reportsService.accessibleReports()
                .let {
                    // Pinned means the user's pin records with pinned set to true, plus owned
                    // reports that have no pin record for this user. An owned report therefore
                    // counts as pinned until a record exists, and a record with pinned false hides
                    // it. The result is intersected with the accessible reports.
                    if (onlyPinned) {
                        it.intersect(XdReportPin.filter { (it.user eq loggedInUser) and (it.pinned eq true) }.mapDistinct { it.report }
                                .union(it.filter { it.owner.eq(loggedInUser) }.exclude(XdReportPin.filter { it.user eq loggedInUser }.mapDistinct { it.report })))
                    } else {
                        it
                    }
                }
                .let {
                    if (onlyOwned) {
                        it.filter { it.owner.eq(loggedInUser) }
                    } else {
                        it
                    }
                }
                .let { if (name != null) it.filter { it.name startsWith name } else it }
                .asSequence()

        // This check runs on the in-memory sequence, after the query has been materialised.
        if (excludeTemplates) {
            reportsSequence = reportsSequence.filter { !it.template }
        }

        // Without a "types" parameter every report type is accepted
        return reportsSequence
                .map { it.toKt() as Report<*> }
                .filter { types?.contains(it.javaClass.simpleName) ?: true }
    }

    override fun getElementResource(element: DatabaseEntity): Any {
        return object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {

            @GET
            @Path("export/csv")
            @Produces("text/csv")
            fun exportReportCsv(@Context response: HttpServletResponse) {
                // getByReport returning null for the report's type becomes a 404 that names the
                // type.
                val xdReport = (entity as Report<*>).xdEntity
                (reportsSettingsImpl.getByReport(xdReport) ?: throw NotFoundException("Report type ${xdReport.type} not found"))
                        .let {
                            // forMime is asserted non-null, so if no exporter exists for this MIME
                            // type the call throws instead of returning 404.
                            dataExporterFactory.forMime("text/csv")!!.export(
                                    it.getExportDataSource(xdReport),
                                    response)
                        }
            }

            @GET
            @Path("export/xlsx")
            @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
            fun exportReportXlsx(@Context response: HttpServletResponse) {
                // Follows the same lookup and export steps as the CSV endpoint, only with the
                // spreadsheet MIME type.
                val xdReport = (entity as Report<*>).xdEntity
                (reportsSettingsImpl.getByReport(xdReport) ?: throw NotFoundException("Report type ${xdReport.type} not found"))
                        .let {
                            dataExporterFactory.forMime("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")!!.export(
                                    it.getExportDataSource(xdReport),
                                    response)
                        }
            }

            @GET
            @Path("accessibleProjects")
            fun getAllowedProjects(): List<Project> {
                // Returns the projects where the report's owner, not the logged-in user, has
                // CREATE_REPORT, with template projects removed. An ownerless report gets a 404.
                return security.getProjects(((entity as Report<*>).owner?.xdEntity ?: throw NotFoundException()),
                        Permission.CREATE_REPORT, false)
                    .map { XodusDatabase.wrap(Project::class.java, it.entity) }
                    .filter { !it.template }
            }
        }
    }

    /**
     * Read access needs either the admin update permission or READ_REPORT.
     */
    override fun assertAccess() {
        assertAccess(
                security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
                        ||
                        security.hasPermission(loggedInUser, Permission.READ_REPORT)
        )
    }

    /**
     * Update access needs either the admin update permission or CREATE_REPORT.
     */
    override fun assertUpdateAccess() {
        assertAccess(
                security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
                        ||
                        security.hasPermission(loggedInUser, Permission.CREATE_REPORT)
        )
    }
}
