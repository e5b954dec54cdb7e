/*
 * Gives each newly added project its own timesheet of predefined type.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdProject

import org.springframework.stereotype.Component

@Component
class TimeSheetsProjectListener: SelfRegisteredXdListener<XdProject>() {
    override fun addedSync(added: XdProject) {
        // The new sheet lists only the added project; this code sets no owner, authors or groups.
        XdTimeSheet.new {
            projects.add(added)
            type = XdTimeSheetType.PREDEFINED
        }
    }
}
