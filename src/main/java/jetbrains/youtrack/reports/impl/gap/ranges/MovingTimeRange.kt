/*
 * Wraps a stored time range that is described by one size value instead of fixed bounds.
 */
package jetbrains.youtrack.reports.impl.gap.ranges

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.long
import jetbrains.youtrack.reports.impl.XdMovingTimeRange

open class MovingTimeRange : AbstractTimeRange() {
    override val xdEntity by entityDelegate<XdMovingTimeRange>()

    var size by long()

    /**
     * The base fields are updated first, and then size is applied from the incoming entity.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, ::size)
    }
}
