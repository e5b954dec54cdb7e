/*
 * A range that ends at the moment asked for and reaches back a stored length, so it moves with
 * time.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.RangeDatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredLongProp

class XdMovingTimeRange(entity: Entity) : XdAbstractTimeRange(entity) {

    var size by xdRequiredLongProp()

    companion object : XdNaturalEntityType<XdMovingTimeRange>("MovingTimeRange", TransientStoreContainer)

    override fun getRange(now: Long): DatePeriod {
        // `size` is in milliseconds like `now`; for example, a size of 86400000 gives the last 24
        // hours.
        return RangeDatePeriod(now - size, now)
    }
}
