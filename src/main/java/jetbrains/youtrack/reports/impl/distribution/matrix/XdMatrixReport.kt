/*
 * Persistent matrix report that distributes issues over two axes, with per-axis sort order and
 * optional date grouping plus an optional aggregation policy. The constructor creates both axes.
 * usedCustomFields gathers the custom fields that the axes and policy point to.
 * requiresRecalculation extends the base check with this report's own settings.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdDateGroupingOption
import jetbrains.youtrack.reports.impl.XdAggregationPolicy
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges

class XdMatrixReport(entity: Entity) : XdReport<MatrixReportDataJson>(entity) {
    /**
     * Cascade on both sides: deleting the report deletes the axis, and deleting the axis deletes
     * the report.
     */
    var xReportAxis: XdReportAxis by xdLink1(XdReportAxis, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CASCADE)
    var yReportAxis: XdReportAxis by xdLink1(XdReportAxis, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CASCADE)
    var xSortOrder: XdIssueReportSortOrder by xdLink1(XdIssueReportSortOrder)
    var ySortOrder: XdIssueReportSortOrder by xdLink1(XdIssueReportSortOrder)
    var xGrouping: XdDateGroupingOption? by xdLink0_1(XdDateGroupingOption)
    var yGrouping: XdDateGroupingOption? by xdLink0_1(XdDateGroupingOption)
    var presentation: Int by xdIntProp()
    /**
     * Deleting the report deletes the policy, but deleting the policy only clears this link.
     */
    var aggregationPolicy: XdAggregationPolicy? by xdLink0_1(XdAggregationPolicy, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    override val type = "issueDistribution"

    override fun constructor() {
        super.constructor()
        // Both axis links are required, so each new report gets its own fresh axis pair right
        // after base initialisation.
        xReportAxis = XdReportAxis.new()
        yReportAxis = XdReportAxis.new()
    }

    /**
     * Yields only non-null prototypes, so with no aggregation policy at most the two axis fields
     * are returned.
     */
    override val usedCustomFields: Iterable<XdCustomFieldPrototype> get() {
        return (listOf(xReportAxis.customFieldPrototype,
                yReportAxis.customFieldPrototype,
                aggregationPolicy?.customFieldPrototype).mapNotNull { it })
    }

    /**
     * Since && binds tighter than ||, replacing policy A with policy B gives true && (false ||
     * false), so that change alone returns false.
     */
    override fun requiresRecalculation(): Boolean {
        // An aggregation policy change only counts when the policy is added or removed
        return super.requiresRecalculation() ||
                hasChanges(XdMatrixReport::xSortOrder) ||
                hasChanges(XdMatrixReport::ySortOrder) ||
                hasChanges(XdMatrixReport::xGrouping) ||
                hasChanges(XdMatrixReport::yGrouping) ||
                hasChanges(XdMatrixReport::aggregationPolicy) &&
                (getOldValue(XdMatrixReport::aggregationPolicy) == null || aggregationPolicy == null)
    }

    companion object: XdReportEntityType<MatrixReportDataJson, XdMatrixReport>("IssueReport") {
        const val MAX_SIZE = 10000
    }
}
