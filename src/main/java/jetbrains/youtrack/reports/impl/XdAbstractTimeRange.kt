/*
 * Base entity for report time ranges, kept in the transient store; each subclass resolves itself
 * into a concrete `DatePeriod` given the current time in milliseconds.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType

abstract class XdAbstractTimeRange(entity: Entity) : XdEntity(entity), TimeRange {

    companion object : XdNaturalEntityType<XdAbstractTimeRange>("AbstractTimeRange", TransientStoreContainer)

    abstract fun getRange(now: Long): DatePeriod
}
