/*
 * Preset flat distribution report whose new instances sort by COUNT_INDEX_DESC and get an axis
 * bound to the assignee field prototype.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.userFriendlyFail
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder

class XdIssuesPerAssigneeReport(entity: Entity) : XdFlatDistributionReport(entity) {
    companion object : XdReportEntityType<ColumnsDataJson, XdIssuesPerAssigneeReport>("IssuesPerAssigneeReport")

    override fun constructor() {
        super.constructor()
        this.xSortOrder = XdIssueReportSortOrder.COUNT_INDEX_DESC
    }

    /**
     * Resolves the prototype by its default-locale name, trying the single-user field type first
     * and then the multi-user type; if neither exists, creation ends in a localized user-facing
     * failure.
     */
    override fun newDefaultAxis(): XdReportAxis {
        val xAxis = super.newDefaultAxis()
        // Using the default locale keeps the looked-up name independent of the current user's
        // language.
        val assigneeFieldName = issueAssignee.getFieldName(ILocalizer.DEFAULT_LOCALE)
        var assigneeField = XdCustomFieldPrototype.findPrototype(assigneeFieldName, singleUserFieldType)
        if (assigneeField == null) {
            assigneeField = XdCustomFieldPrototype.findPrototype(assigneeFieldName, multiUserFieldType)
            if (assigneeField == null) {
                userFriendlyFail(localizer.localizedMsg("IssuesPerAssigneeReport.no_assignee_field_prototype"))
            }
        }

        xAxis.customFieldPrototype = assigneeField
        return xAxis
    }
}
