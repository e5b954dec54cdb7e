/*
 * Builds the sharing settings that control who may update a report by wrapping the report's stored
 * entity.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.impl.XdReport
import kotlinx.dnq.util.dbName

internal class ReportUpdateSharingSettingsFactory(
    private val report: Report<*>
) : () -> ReportSharingSettings {

    /**
     * The wrap is repeated on every call. It is tied to the database names of the
     * updateableByUsers and updateableByGroups links.
     */
    override fun invoke(): ReportSharingSettings {
        return XodusDatabase.wrap(
            ReportSharingSettings::class,
            report.entity,
            XdReport<*>::updateableByUsers.dbName,
            XdReport<*>::updateableByGroups.dbName
        )
    }
}
