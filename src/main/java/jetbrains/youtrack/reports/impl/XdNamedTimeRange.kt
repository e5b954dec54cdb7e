/*
 * A range that links to a named range entity and lets the date field service resolve it into a
 * period.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.persistent.XdNamedRange
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1

class XdNamedTimeRange(entity: Entity) : XdAbstractTimeRange(entity) {

    companion object : XdNaturalEntityType<XdNamedTimeRange>("NamedTimeRange", TransientStoreContainer)

    var range: XdNamedRange by xdLink1(XdNamedRange)

    override fun getRange(now: Long): DatePeriod {
        /**
         * `now` is not used here; the period comes from the service alone, and a null result
         * throws `NullPointerException` through `!!`.
         */
        return dateFieldService.findDatePeriod(range)!!
    }
}
