/*
 * Defines the four sort orders a distribution report can use: by count index or by display name,
 * each ascending or descending.
 */
package jetbrains.youtrack.reports.impl.distribution

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdIssueReportSortOrder(entity: Entity) : XdEnumEntity(entity){
    /**
     * Registered as the IssueReportSortOrder enum type in TransientStoreContainer.
     */
    companion object : XdEnumEntityType<XdIssueReportSortOrder>("IssueReportSortOrder", TransientStoreContainer) {
        val COUNT_INDEX_ASC by enumField {}
        val COUNT_INDEX_DESC by enumField {}

        val DISPLAY_NAME_ASC by enumField {}
        val DISPLAY_NAME_DESC by enumField {}
    }
}
