/*
 * Resource-layer view of a history report that wraps the persistent history report entity and adds
 * an optional time range property.
 */
package jetbrains.youtrack.reports.impl.history.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.gap.ranges.AbstractTimeRange
import jetbrains.youtrack.reports.impl.gap.ranges.TimeRangeLinkDelegate
import jetbrains.youtrack.reports.impl.history.XdAbstractHistoryReport

open class AbstractHistoryReport<T : ReportData> : Report<T>() {
    override val xdEntity: XdAbstractHistoryReport<*> by entityDelegate()

    var range: AbstractTimeRange? by nullableDelegate { TimeRangeLinkDelegate<AbstractHistoryReport<*>>() }

    /**
     * Copies the base report fields first, then the range taken from the incoming entity.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, AbstractHistoryReport<*>::range) { it.range }
    }
}
