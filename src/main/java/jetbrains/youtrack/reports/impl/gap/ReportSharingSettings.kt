/*
 * Sharing settings for a report. Update permission follows the report's own canUpdate.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.reports.impl.XdReport

@SecondarySerializer
open class ReportSharingSettings(usersLinkName: String = "", groupsLinkName: String = "") : SharingSettings(usersLinkName, groupsLinkName) {
    override val xdEntity: XdReport<*> by entityDelegate()

    /**
     * Only the update right is tied to the report here; other checks are left to SharingSettings.
     */
    override fun canUpdate() = xdEntity.canUpdate()
}
