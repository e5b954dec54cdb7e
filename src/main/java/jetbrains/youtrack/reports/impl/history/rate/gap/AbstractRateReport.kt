/*
 * Base for the rate reports. It links an optional aggregation policy, reads report data from
 * reportsService and wraps it as RateReportData, and merges another entity's policy into this one
 * on update.
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.impl.gap.ReportAggregationPolicy
import jetbrains.youtrack.reports.impl.history.gap.AbstractHistoryReport
import jetbrains.youtrack.reports.impl.history.rate.RateReportDataJson
import jetbrains.youtrack.reports.impl.history.rate.XdRateReport
import jetbrains.youtrack.reports.reportsService

abstract class AbstractRateReport : AbstractHistoryReport<RateReportData>() {

    var aggregationPolicy: ReportAggregationPolicy?
        by directed(ReportAggregationPolicy::class.java)

    override val xdEntity: XdRateReport
        by entityDelegate<XdRateReport>()

    /**
     * Null when the service returns no data. The result is cast to RateReportDataJson before it is
     * wrapped.
     */
    override val data: RateReportData?
        get() = reportsService.tryGetData(xdEntity)
                ?.let { RateReportData(it as RateReportDataJson) }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // Runs only when the incoming entity provides a policy value. A null value deletes the
        // stored policy's entity. If a policy is already stored, it is updated in place. Otherwise
        // the incoming policy is saved and linked.
        if (that.provides(AbstractRateReport::aggregationPolicy)) {
            val thatPolicy = (that as AbstractRateReport).aggregationPolicy
            val thisPolicy = aggregationPolicy
            if (thatPolicy == null) {
                thisPolicy?.xdEntity?.delete()
            } else if (thisPolicy != null) {
                thisPolicy.updateFrom(thatPolicy)
            } else {
                aggregationPolicy = thatPolicy.save()
            }
        }
    }
}
