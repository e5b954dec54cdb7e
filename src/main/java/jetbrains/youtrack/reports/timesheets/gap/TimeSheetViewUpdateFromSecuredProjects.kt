/*
 * Resolves each of a TimeSheetView's projects with findSecured, in order, and throws
 * ForbiddenException at the first one whose canAccess is false, so no partial list is returned.
 */
package jetbrains.youtrack.reports.timesheets.gap

import javax.ws.rs.ForbiddenException
import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.gaprest.db.util.findSecured

internal object TimeSheetViewUpdateFromSecuredProjects : Function1<TimeSheetView, Collection<Project>> {
    override fun invoke(it: TimeSheetView) =
            it.projects.map { pr ->
                val entity = pr.findSecured<Project>()
                if (!entity.canAccess())
                    throw ForbiddenException()
                entity
            }
}
