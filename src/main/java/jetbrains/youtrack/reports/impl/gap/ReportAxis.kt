/*
 * Exposes a report axis whose filter field is resolved through a FilterFieldLink built from the
 * shared field-provider link names and the axis's own issue-link column.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.FilterFieldLink
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.reports.impl.XdReportAxis
import kotlinx.dnq.util.getDBName

open class ReportAxis : ReportFieldProvider() {
    override val xdEntity: XdReportAxis by entityDelegate()

    override var field: FilterField
        by delegate {
            // The last argument is the stored column name of XdReportAxis.issueLinkId, read
            // through getDBName rather than written out.
            FilterFieldLink(
                    FIELD_PRESENTATION_PROP,
                    PROTO_LINK,
                    BOARD_LINK,
                    XdReportAxis::issueLinkId.getDBName()
            )
        }

}
