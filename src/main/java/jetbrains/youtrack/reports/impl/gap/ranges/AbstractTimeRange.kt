/*
 * Base for the wrapper classes of stored report time ranges. Each subclass ties itself to its own
 * range entity type, and every range reports itself as accessible.
 */
package jetbrains.youtrack.reports.impl.gap.ranges

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.reports.impl.TimeRange
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange

abstract class AbstractTimeRange : DatabaseEntity(), TimeRange {
    override val xdEntity by entityDelegate<XdAbstractTimeRange>()
    protected open override fun isAccessible(): Boolean = true
}
