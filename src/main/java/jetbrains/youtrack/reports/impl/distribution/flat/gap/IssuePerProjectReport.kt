/*
 * Exposes an issues-per-project distribution report as a resource entity backed by an
 * XdIssuesPerProjectReport. Its data is fetched from the reports service on each read and wrapped
 * in FlatDistributionReportData. updateFrom merges an incoming report into this one in a fixed
 * order: the base fields first, then the presentation, then the aggregation policy.
 */
package jetbrains.youtrack.reports.impl.distribution.flat.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.flat.FlatDistributionReportPresentation
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerProjectReport
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportAggregationPolicy
import kotlinx.dnq.toXd

open class IssuePerProjectReport : Report<FlatDistributionReportData>() {

    /**
     * Typed view of the stored entity, resolved through the entity delegate.
     */
    override val xdEntity: XdIssuesPerProjectReport by entityDelegate()

    var aggregationPolicy: ReportAggregationPolicy? by directed(ReportAggregationPolicy::class.java)

    /**
     * Computed on every access; null when the reports service has no data for this report's entity
     * yet.
     */
    override val data: FlatDistributionReportData?
        get() = (reportsService.tryGetData(entity.toXd<XdReport<*>>()) as ColumnsDataJson?)
                ?.let { FlatDistributionReportData(it, this) }

    open var presentation: FlatDistributionReportPresentation by delegate { FlatDistributionReport.Companion.PresentationDelegate }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, IssuePerProjectReport::presentation)

        // When the incoming report does not provide the policy field, the current policy is left
        // untouched.
        if (that.provides(IssuePerProjectReport::aggregationPolicy)) {
            val thatPolicy = (that as IssuePerProjectReport).aggregationPolicy
            if (thatPolicy == null) {
                // the incoming report has no policy: drop the own one
                aggregationPolicy?.xdEntity?.delete()
            } else {
                // update the existing policy, or store a copy of the incoming one
                aggregationPolicy?.updateFrom(thatPolicy) ?: apply {
                    aggregationPolicy = thatPolicy.save()
                }
            }
        }
    }
}
