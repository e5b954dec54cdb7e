/*
 * Wraps a stored time range that points to one NamedRange value instead of holding numeric bounds.
 */
package jetbrains.youtrack.reports.impl.gap.ranges

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.NamedRange
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.XdNamedTimeRange

open class NamedTimeRange : AbstractTimeRange() {
    override val xdEntity by entityDelegate<XdNamedTimeRange>()

    var range by directed_enum(NamedRange::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The range link is applied only when the incoming entity provides it, so an update that
        // leaves out range keeps the current one.
        if (that.provides(::range)) {
            applyLink(that, ::range)
        }
    }
}
