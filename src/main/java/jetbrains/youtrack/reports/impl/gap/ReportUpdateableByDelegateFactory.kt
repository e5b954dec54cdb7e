/*
 * Supplies a delegate that reads and writes a report's single updateableBy group through a
 * SingleGroupSharingSettingsDelegate.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.charisma.persistent.visibility.SingleGroupSharingSettingsDelegate
import jetbrains.gap.resource.metadata.Delegate

internal object ReportUpdateableByDelegateFactory : () -> Delegate<Report<*>, UserGroup?> {
    override fun invoke(): Delegate<Report<*>, UserGroup?> {
        return object : SingleGroupSharingSettingsDelegate<Report<*>>("updateableBy") {
            /**
             * The update sharing settings are used here, not the read settings, so this delegate
             * only affects who may update the report.
             */
            override fun getSharingSettings(thisRef: Report<*>): SharingSettings = thisRef.updateSharingSettings
        }
    }
}
