/*
 * Persistent base for history reports that owns exactly one time range, deleted along with the
 * report, and returns it as the report's range.
 */
package jetbrains.youtrack.reports.impl.history

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.RangeReport
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink1

abstract class XdAbstractHistoryReport<T: Any>(entity: Entity) : XdReport<T>(entity), RangeReport {
    companion object : XdReportEntityType<Any, XdAbstractHistoryReport<Any>>("AbstractHistoryReport")

    var range: XdAbstractTimeRange by xdLink1(XdAbstractTimeRange, onDelete = OnDeletePolicy.CASCADE)


    /**
     * A changed range link alone forces recalculation, even when the base report sees no reason to
     * recalculate.
     */
    override fun requiresRecalculation(): Boolean {
        return super.requiresRecalculation() || this.hasChanges(XdAbstractHistoryReport<*>::range)
    }


    override fun findRange(): XdAbstractTimeRange {
        return range
    }
}
