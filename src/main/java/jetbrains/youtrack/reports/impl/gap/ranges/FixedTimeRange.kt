/*
 * Wraps a stored time range that has explicit from and to values. Both values are nullable, so
 * either bound can be absent.
 */
package jetbrains.youtrack.reports.impl.gap.ranges

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.youtrack.reports.impl.XdFixedTimeRange

open class FixedTimeRange : AbstractTimeRange() {
    override val xdEntity by entityDelegate<XdFixedTimeRange>()

    var from by long_nullable()
    var to by long_nullable()

    /**
     * The base update runs first, and then apply is called for from and for to on the incoming
     * entity.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, ::from)
        apply(that, ::to)
    }
}
