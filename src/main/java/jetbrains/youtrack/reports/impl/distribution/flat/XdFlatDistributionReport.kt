/*
 * Persists a distribution report built on one axis, with a required sort order, an optional
 * aggregation policy and an integer presentation value. When an entity is created, constructor
 * gets the axis from the overridable newDefaultAxis, so subclasses can preset the field the axis
 * uses. requiresRecalculation decides which edits make computed report data stale.
 */
package jetbrains.youtrack.reports.impl.distribution.flat

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdAggregationPolicy
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

open class XdFlatDistributionReport(entity: Entity) : XdReport<ColumnsDataJson>(entity) {
    companion object : XdReportEntityType<ColumnsDataJson, XdFlatDistributionReport>("FlatDistributionReport")

    var xSortOrder by xdLink1(XdIssueReportSortOrder)
    /**
     * The axis belongs to this report: deleting either the report or the axis cascades to the
     * other.
     */
    var xReportAxis by xdLink1(XdReportAxis, onTargetDelete = OnDeletePolicy.CASCADE, onDelete = OnDeletePolicy.CASCADE)

    var presentation by xdIntProp()
    /**
     * Deleting the report deletes its policy, while deleting the policy only clears this link.
     */
    var aggregationPolicy by xdLink0_1<XdFlatDistributionReport, XdAggregationPolicy>(XdAggregationPolicy, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    open override fun constructor() {
        super.constructor()
        this.xReportAxis = newDefaultAxis()
    }

    open fun newDefaultAxis(): XdReportAxis {
        return XdReportAxis.new()
    }

    override val usedCustomFields: List<XdCustomFieldPrototype> get() {
        // listOfNotNull drops a missing axis field or an absent policy, so the list holds zero,
        // one or two prototypes.
        return listOfNotNull(xReportAxis.customFieldPrototype, aggregationPolicy?.customFieldPrototype)
    }

    // A changed aggregation policy only counts when it was added or removed
    override fun requiresRecalculation(): Boolean {
        // Because && binds tighter than ||, the added-or-removed test applies only to the policy
        // change; replacing policy A with policy B returns false unless another check fires.
        return super.requiresRecalculation() ||
                hasChanges(XdFlatDistributionReport::xSortOrder) ||
                hasChanges(XdFlatDistributionReport::xReportAxis) ||
                hasChanges(XdFlatDistributionReport::aggregationPolicy) && (getOldValue(XdFlatDistributionReport::aggregationPolicy) == null || aggregationPolicy == null)
    }
}
