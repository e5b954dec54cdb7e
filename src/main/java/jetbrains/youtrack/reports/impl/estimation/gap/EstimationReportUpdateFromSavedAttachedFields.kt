package jetbrains.youtrack.reports.impl.estimation.gap

import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.impl.gap.ReportAxis

// The attached fields sent are stored as new axes
internal object EstimationReportUpdateFromSavedAttachedFields : (EstimationReport) -> Collection<ReportAxis> {
    /**
     * Each sent axis is saved separately, and the result keeps the order of attachedFields.
     */
    override fun invoke(it: EstimationReport): Collection<ReportAxis> = it.attachedFields.map { axis -> axis.save() }
}
