/*
 * Supplies a delegate that reads and writes a report's single visibleTo group through a
 * SingleGroupSharingSettingsDelegate.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.charisma.persistent.visibility.SingleGroupSharingSettingsDelegate
import jetbrains.gap.resource.metadata.Delegate

internal object ReportVisibleToDelegateFactory : () -> Delegate<Report<*>, UserGroup?> {
    override fun invoke(): Delegate<Report<*>, UserGroup?> {
        return object : SingleGroupSharingSettingsDelegate<Report<*>>("visibleTo") {
            /**
             * The read sharing settings are used here, not the update settings, so this delegate
             * only affects who can see the report.
             */
            override fun getSharingSettings(thisRef: Report<*>): SharingSettings = thisRef.readSharingSettings
        }
    }
}
