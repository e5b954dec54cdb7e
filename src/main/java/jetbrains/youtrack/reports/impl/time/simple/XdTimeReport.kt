/*
 * Stores a time report entity that adds a work-item flag and a linked set of field axes to the
 * abstract time report, and counts changes to either in the recalculation check. Removing a custom
 * field prototype deletes its axes and marks the report for recalculation.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.hasRealChanges
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.XdAbstractTimeReport
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

class XdTimeReport(entity: Entity) : XdAbstractTimeReport<LoggedWorkJson>(entity) {

    companion object : XdReportEntityType<LoggedWorkJson, XdTimeReport>("TimeReport")

    var bubbleWorkItems by xdBooleanProp()

    /**
     * Deleting the report deletes its axes too, while deleting an axis only drops it from this
     * link.
     */
    val attachedFields: XdMutableQuery<XdReportAxis> by xdLink0_N(
        XdReportAxis, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR
    )

    /**
     * True also when anotherGroupBy is null, so only grouping by work author rules it out.
     */
    val availablePerUser get() = anotherGroupBy != XdTimeReportGroupType.WORK_AUTHOR

    // The grouping's display name (old REST)
    val groupingName: String?
        get() = anotherGroupBy?.localizedName ?: groupBy?.name ?: groupByPresentation ?: groupByWorkAttribute?.name

    override val usedCustomFields: List<XdCustomFieldPrototype>
        get() = attachedFields.toList().mapNotNull { it.customFieldPrototype }

    override fun onRemoveUsedCustomFieldPrototype(field: XdCustomFieldPrototype) {
        // The query is copied to a list before any delete, so the loop does not walk a link it is
        // changing, and every axis bound to the prototype is removed.
        attachedFields.toList()
            .filter { it.customFieldPrototype == field }
            .forEach { it.delete() }

        requiresRecalculation = true
    }

    override fun requiresRecalculation(): Boolean = super.requiresRecalculation() ||
            hasChanges(XdTimeReport::bubbleWorkItems) ||
            this.hasRealChanges(XdTimeReport::attachedFields)

    /**
     * Builds a fresh set of four groupings on each read.
     */
    override val supportedGroupings: Set<XdTimeReportGroupType> get() = hashSetOf(
        XdTimeReportGroupType.WORK_AUTHOR,
        XdTimeReportGroupType.WORK_AUTHOR_AND_DATE,
        XdTimeReportGroupType.WORK_TYPE,
        XdTimeReportGroupType.PARENT_ISSUE
    )
}
