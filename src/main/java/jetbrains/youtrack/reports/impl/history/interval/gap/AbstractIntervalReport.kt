/*
 * Resource entity shared by interval-type history reports. It binds to an XdAbstractIntervalReport
 * and adds an integer window size. updateFrom first copies the inherited history-report fields and
 * then the window size from the incoming entity.
 */
package jetbrains.youtrack.reports.impl.history.interval.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.integer
import jetbrains.youtrack.reports.impl.history.gap.AbstractHistoryReport
import jetbrains.youtrack.reports.impl.history.interval.XdAbstractIntervalReport

open class AbstractIntervalReport : AbstractHistoryReport<IntervalReportData>() {

    override val xdEntity by entityDelegate<XdAbstractIntervalReport>()

    var windowSize: Int by integer()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, AbstractIntervalReport::windowSize)
    }
}
