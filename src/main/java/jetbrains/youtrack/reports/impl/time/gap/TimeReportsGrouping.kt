/*
 * Abstract base for time report grouping entities. It is backed by any XdEntity, marked as a
 * secondary serializer and readable by every caller.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity

@SecondarySerializer
abstract class TimeReportsGrouping : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdEntity>()

    override fun isAccessible() = true
}
