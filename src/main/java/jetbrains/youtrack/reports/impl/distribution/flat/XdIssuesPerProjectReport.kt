/*
 * Preset flat distribution report whose new instances sort by COUNT_INDEX_DESC and use an axis
 * marked with the predefined project field.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder

class XdIssuesPerProjectReport(entity: Entity) : XdFlatDistributionReport(entity) {
    companion object : XdReportEntityType<ColumnsDataJson, XdIssuesPerProjectReport>("IssuesPerProjectReport")

    override fun constructor() {
        super.constructor()
        this.xSortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC
    }

    override fun newDefaultAxis(): XdReportAxis {
        val reportAxis = super.newDefaultAxis()
        // The axis records the predefined project field's presentation rather than a custom field
        // prototype.
        reportAxis.predefinedFieldPresentation = predefinedFieldProject.presentation
        return reportAxis
    }
}
