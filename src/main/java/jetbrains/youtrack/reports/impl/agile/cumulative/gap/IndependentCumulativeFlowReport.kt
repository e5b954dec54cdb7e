/*
 * Defines a cumulative flow report that keeps its own time range, custom field, colored series and
 * aggregation policy, and merges an incoming report into itself through updateFrom. Scalar links
 * are copied directly. The custom field is first resolved with find. The series are replaced
 * wholesale, and only when a position-by-position comparison finds a difference. The aggregation
 * policy is deleted, updated in place or newly saved, depending on which side has one.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative.gap

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.impl.agile.cumulative.XdIndependentCumulativeFlowReport
import jetbrains.youtrack.reports.impl.gap.ReportAggregationPolicy
import jetbrains.youtrack.reports.impl.gap.ranges.AbstractTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.TimeRangeLinkDelegate

class IndependentCumulativeFlowReport : AbstractCumulativeFlowReport() {

    override val xdEntity: XdIndependentCumulativeFlowReport by entityDelegate()

    var range: AbstractTimeRange? by nullableDelegate { TimeRangeLinkDelegate<IndependentCumulativeFlowReport>() }

    var customField: CustomField? by directed(CustomField::class.java).by("customFieldPrototype")
    override val data: CumulativeFlowReportData?
        get() = super.data

    var values: Collection<BundleElementWithColor> by child_many(BundleElementWithColor::class.java, BundleElementWithColor::report).by("series")

    var aggregationPolicy: ReportAggregationPolicy? by directed(ReportAggregationPolicy::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, IndependentCumulativeFlowReport::range) { it.range }
        // The incoming field is resolved through find, so the stored link points at an existing
        // entity; a null incoming field clears the link.
        apply(that, IndependentCumulativeFlowReport::customField) { it.customField?.find() }
        if (that.provides(IndependentCumulativeFlowReport::values)) {
            // Snapshot both lists before the collection is rewritten, so the deletions below act
            // on the series that were present at entry.
            val oldValues = values.toList()
            val newValues = (that as IndependentCumulativeFlowReport).values.toList()
            if (hasChanges(oldValues, newValues)) {
                applyCollection(that, IndependentCumulativeFlowReport::values) { _ ->
                    oldValues.forEach { it.delete() }
                    newValues.map { it.save() }
                }
            }
        }

        if (that.provides(IndependentCumulativeFlowReport::aggregationPolicy)) {
            val thatReport = that as IndependentCumulativeFlowReport
            val thatPolicy = thatReport.aggregationPolicy
            when {
                // A null incoming policy deletes the current policy's stored entity; nothing
                // happens if there was none.
                thatPolicy == null -> this.aggregationPolicy?.xdEntity?.delete()
                this.aggregationPolicy != null -> this.aggregationPolicy!!.updateFrom(thatPolicy)
                else -> this.aggregationPolicy = thatPolicy.save()
            }
        }

    }

    // Series differ if their count differs or any position has another color or bundle element
    private fun hasChanges(oldValues: List<BundleElementWithColor>, newValues: List<BundleElementWithColor>): Boolean {
        // Order matters: old [red A, blue B] against new [blue B, red A] counts as changed at
        // index 0.
        if (oldValues.size != newValues.size) return true
        for (idx in oldValues.indices) {
            val oldValue = oldValues[idx]
            val newValue = newValues[idx]
            // Colors and elements are compared by id, so equal ids mean unchanged even if the
            // objects differ.
            if (oldValue.color.id != newValue.color.id) return true
            if (oldValue.element?.id != newValue.element?.id) return true
        }
        return false
    }

}
