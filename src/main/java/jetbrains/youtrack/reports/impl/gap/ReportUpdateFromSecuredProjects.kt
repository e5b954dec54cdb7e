/*
 * Converts a report's projects into their secured forms and checks that the owner passed to the
 * constructor may create reports in each of them.
 */
package jetbrains.youtrack.reports.impl.gap

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.reports.Localization

internal class ReportUpdateFromSecuredProjects(private val xdOwner: XdUser) : (Report<*>) -> Collection<Project> {
    override fun invoke(it: Report<*>): Collection<Project> {
        // The check runs inside map for each project in turn, so the first project without
        // permission aborts the whole call and no partial list is returned. An empty collection
        // yields an empty list with no checks.
        return it.projects.map { pr ->
            pr.findSecured().also { secured ->
                if (!security.hasPermission(xdOwner, Permission.CREATE_REPORT, secured.xdEntity)) {
                    // The permission is checked against the secured project's entity, not the
                    // unsecured one.
                    throw ForbiddenException(Localization.notEnoughPermissionsToCreateReportInSelectedProjects())
                }
            }
        }
    }
}
