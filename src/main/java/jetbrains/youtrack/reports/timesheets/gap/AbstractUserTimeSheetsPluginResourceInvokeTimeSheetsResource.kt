/*
 * REST collection of one user's time sheets. Users without own timesheets see the ownerless sheets
 * of their pinned projects that have time tracking enabled. Users with own timesheets see the
 * sheets they own, optionally filtered by type. Replacing the collection switches the logged-in
 * user to own timesheets, deletes all their sheets and creates the sent ones in order. Update and
 * replace are allowed only to the collection's user. Ownerless sheets pass the delete check, but
 * doDelete refuses them.
 */
package jetbrains.youtrack.reports.timesheets.gap

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.resource.XodusEntityCreator
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheetType
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.plugin.profile.getTimeTrackingProfileService

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.XdQuery

class AbstractUserTimeSheetsPluginResourceInvokeTimeSheetsResource internal constructor(private val item: User, private val outer: AbstractUserTimeSheetsPluginResource<*>) : RootEntitySequenceResource<TimeSheetView>, SequenceReplacer<TimeSheetView>, XodusEntityCreator {
    override val baseType = TimeSheetView::class

    /**
     * The collection's user must be the logged-in user.
     */
    override fun assertUpdateAccess() {
        if (loggedInUser != item.xdEntity) throw ForbiddenException()
    }

    override fun assertDeleteAccess(entity: TimeSheetView?) {
        // A null entity passes the check.
        if (entity == null) return

        // Ownerless sheets pass here, but doDelete then answers them with a 400.
        if (entity.xdEntity.owner != null && entity.xdEntity.owner != loggedInUser) {
            throw ForbiddenException()
        }
    }

    override val all: Sequence<TimeSheetView>
        get() {
            // Which branch is taken depends on the profile of the collection's user, not the
            // logged-in user.
            return if (!getTimeTrackingProfileService().getTimeTrackingProfile(item.xdEntity).ownTimesheets) {
                // Without own timesheets, show those of pinned projects that have time tracking enabled
                val pinnedProjects = XdProjectPin.filter(AbstractUserTimeSheetsPluginResourceInvokeGetAllPinsOfUser(item.xdEntity))
                        .mapDistinct(AbstractUserTimeSheetsPluginResourceInvokeGetAllProjectProperty)
                        .toList()
                        .filter { getTimeTrackingSettings(it).enabled }

                XdTimeSheet.filter(AbstractUserTimeSheetsPluginResourceInvokeGetAllSharedSheetsOfPinnedProjects(pinnedProjects))
                        .asSequence()
                        .map(AbstractUserTimeSheetsPluginResourceInvokeGetAllSharedSheetView)

            } else {
                // The type parameter is compared ignoring case. A missing or unknown value gives
                // null, and then sheets of every type are listed.
                val type = when {
                    gapRequest?.getParameter("type").equals("authors", true) -> XdTimeSheetType.AUTHORS
                    gapRequest?.getParameter("type").equals("projects", true) -> XdTimeSheetType.PROJECTS
                    else -> null
                }

                var query: XdQuery<XdTimeSheet> = XdTimeSheet.filter(AbstractUserTimeSheetsPluginResourceInvokeGetAllSheetsOwnedByUser(item.xdEntity))
                if (type != null) {
                    query = query.filter(AbstractUserTimeSheetsPluginResourceInvokeGetAllSheetsOfType(type))
                }

                query.asSequence().map(AbstractUserTimeSheetsPluginResourceInvokeGetAllOwnSheetView)
            }
        }

    override fun doDelete(entity: TimeSheetView) {
        if (entity.xdEntity.owner != null) {
            entity.delete()
        } else {
            throw BadRequestException()
        }
    }

    override fun getElementResource(element: TimeSheetView): Any {
        return AbstractUserTimeSheetsPluginResourceInvokeGetElementResourceTimeSheetResource(element, this, outer)
    }

    override fun doSet(newValue: List<TimeSheetView>): Sequence<TimeSheetView> {
        // This changes the logged-in user's profile. assertReplaceAccess requires that user to be
        // the collection's user.
        getTimeTrackingProfileService().getTimeTrackingProfile(loggedInUser).ownTimesheets = true

        // toList collects all of the user's sheets before any of them is deleted.
        XdTimeSheet.filter(AbstractUserTimeSheetsPluginResourceInvokeDoSetSheetsOwnedByLoggedInUser).toList().forEach {
            it.delete()
        }

        // Each created sheet gets its position in the sent list as ordinal. mapIndexed is eager,
        // so every sheet is created before the sequence is returned.
        val newValues = newValue.mapIndexed { index, value ->
            doCreate(value).also {
                it.ordinal = index
            }
        }.asSequence()

        return newValues
    }

    override fun assertReplaceAccess() {
        // Replacing follows the same rule as updating.
        assertUpdateAccess()
    }
}
