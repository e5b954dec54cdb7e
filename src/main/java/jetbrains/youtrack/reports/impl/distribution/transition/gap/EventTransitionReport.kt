/*
 * Event transition report entity bound to an XdEventTransitionReport through entityDelegate. On
 * top of the base transition settings it keeps two bundle-element collections, stored as
 * sourceStates and targetStates. updateFrom applies the base fields first, then both collections.
 */
package jetbrains.youtrack.reports.impl.distribution.transition.gap

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.reports.impl.distribution.flat.gap.FlatDistributionReportData
import jetbrains.youtrack.reports.impl.distribution.transition.XdEventTransitionReport

open class EventTransitionReport : AbstractTransitionReport() {

    override val xdEntity: XdEventTransitionReport by entityDelegate()

    /**
     * Persisted under the name sourceStates, not sourceValues.
     */
    var sourceValues: Collection<BundleElement> by directed_many(BundleElement::class.java).by("sourceStates")
    var targetValues: Collection<BundleElement> by directed_many(BundleElement::class.java).by("targetStates")

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Each incoming element is passed through find() before applyCollection receives the list.
        applyCollection(that, EventTransitionReport::sourceValues) { it.sourceValues.map { element -> element.find() } }
        applyCollection(that, EventTransitionReport::targetValues) { it.targetValues.map { element -> element.find() } }
    }

    /**
     * Returns the base class's data unchanged, typed as FlatDistributionReportData.
     */
    override val data: FlatDistributionReportData?
        get() = super.data
}
