/*
 * Links a bundle element to a palette colour for an independent cumulative flow report. Only the
 * colour's integer index is stored, and it is exposed as a FieldStyle. updateFrom copies the
 * element and colour from an incoming entity.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.parent_many
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.reports.impl.agile.cumulative.XdFieldWithColor

@Suppress("LocalVariableName", "FunctionName", "UNUSED_PARAMETER", "PropertyName", "ClassName")
@JvmDefaultWithCompatibility
open class BundleElementWithColor : DatabaseEntity() {

    private val xdEntityDelegate = entityDelegate<XdFieldWithColor>()

    override val xdEntity: XdFieldWithColor by xdEntityDelegate

    var element: BundleElement? by directed(BundleElement::class.java).by("field")

    @get:JsonIgnore
    private var colorIndex: Int by integer().by("colorIndex")

    /**
     * Built from colorIndex, so it changes whenever that index is updated.
     */
    open val color: FieldStyle by readOnlyDelegate { FieldStyle(colorIndex) }

    /**
     * Parent link into the values collection of IndependentCumulativeFlowReport.
     */
    var report: IndependentCumulativeFlowReport? by parent_many(IndependentCumulativeFlowReport::values)


    /**
     * The element is re-resolved with findSecured rather than taken as sent. The colour changes
     * only when the incoming entity provides it.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(
                that,
                BundleElementWithColor::element
        ) { it.element?.findSecured() }
        // The cast assumes the incoming entity is a BundleElementWithColor. A style whose id is 3
        // stores colorIndex 3.
        if (that.provides(BundleElementWithColor::color)) {
            // the style id holds the palette index
            colorIndex = (that as BundleElementWithColor).color.id.toInt()
        }
    }

    override fun isAccessible(): Boolean {
        return true
    }
}
