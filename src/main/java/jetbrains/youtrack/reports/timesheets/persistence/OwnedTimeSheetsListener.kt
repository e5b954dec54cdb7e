/*
 * Sets a flag on a user's time-tracking profile saying they own timesheets. Both sync callbacks
 * hand the timesheet's current owner to one helper, which skips null owners and only ever sets the
 * flag to true.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.plugin.profile.TimeTrackingProfileService

import org.springframework.stereotype.Component

@Component
class OwnedTimeSheetsListener(val timeTrackingProfileService: TimeTrackingProfileService) : SelfRegisteredXdListener<XdTimeSheet>() {

    override fun addedSync(added: XdTimeSheet) {
        updateOwnedFlag(added.owner)
    }

    /**
     * Only the current owner is flagged; the old owner's flag is not touched here.
     */
    override fun updatedSync(old: XdTimeSheet, current: XdTimeSheet) {
        updateOwnedFlag(current.owner)
    }

    private fun updateOwnedFlag(owner: XdUser?) {
        if (owner != null) {
            timeTrackingProfileService.getTimeTrackingProfile(owner).ownTimesheets = true
        }
    }
}
