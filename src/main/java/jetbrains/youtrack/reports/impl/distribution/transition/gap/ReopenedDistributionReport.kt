/*
 * Reopened distribution report entity bound to an XdReopenedDistributionReport through
 * entityDelegate, with no settings beyond the base transition report.
 */
package jetbrains.youtrack.reports.impl.distribution.transition.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.distribution.flat.gap.FlatDistributionReportData
import jetbrains.youtrack.reports.impl.distribution.transition.XdReopenedDistributionReport

open class ReopenedDistributionReport : AbstractTransitionReport() {

    override val xdEntity: XdReopenedDistributionReport by entityDelegate()

    /**
     * Returns the base class's data unchanged, typed as FlatDistributionReportData.
     */
    override val data: FlatDistributionReportData?
        get() = super.data
}
