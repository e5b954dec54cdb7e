/*
 * REST resource for the issues-per-assignee report. It reads data from the reports service as
 * ColumnsDataJson, wrapped in FlatDistributionReportData. On update it takes the presentation and
 * aggregation policy from the incoming entity.
 */
package jetbrains.youtrack.reports.impl.distribution.flat.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.saveOrUpdate
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.flat.FlatDistributionReportPresentation
import jetbrains.youtrack.reports.impl.distribution.flat.XdIssuesPerAssigneeReport
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportAggregationPolicy

// Issues per assignee: a flat distribution whose axis (the Assignee field) is set by the report itself
open class IssuePerAssigneeReport : Report<FlatDistributionReportData>() {

    override val xdEntity: XdIssuesPerAssigneeReport by entityDelegate()

    /**
     * Stored as a directed link. updateFrom saves or updates it from the sent value.
     */
    var aggregationPolicy: ReportAggregationPolicy? by directed(ReportAggregationPolicy::class.java)

    override val data: FlatDistributionReportData?
        get() = (reportsService.tryGetData(xdEntity) as ColumnsDataJson?)?.let { FlatDistributionReportData(it, this) }

    /**
     * Reads and writes go through the flat distribution report's PresentationDelegate.
     */
    open var presentation: FlatDistributionReportPresentation by delegate { FlatDistributionReport.Companion.PresentationDelegate }

    override fun updateFrom(that: Entity) {
        // The base update runs first. Only after it are this report's two own properties taken
        // over.
        super.updateFrom(that)
        apply(that, IssuePerAssigneeReport::presentation)
        saveOrUpdate(that, IssuePerAssigneeReport::aggregationPolicy)
    }
}
