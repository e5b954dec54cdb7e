/*
 * Reports a report's calculation status: the last calculation time, whether the report is
 * CALCULATING, live progress, and any stored error with its rendered message. Read and update both
 * require only read access, and an update marking the status as calculating resets the report.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportState
import jetbrains.youtrack.reports.reportsCalculationService
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.toXd

@SecondarySerializer
open class ReportStatus : DatabaseEntity() {
    override val xdEntity: XdReport<*> by entityDelegate()

    val lastCalculated: Long? by long_nullable()

    /**
     * Derived from the report's state on each read, not stored on the status.
     */
    val calculationInProgress: Boolean by readOnlyDelegate { xdEntity.state == XdReportState.CALCULATING }

    val progress: Int
        get() = reportsCalculationService.progressOf(entity.toXd())

    val error: ReportError? by directed_enum(ReportError::class.java)

    val errorMessage: String? by string()

    /**
     * Rendered from errorMessage on demand, so the two cannot drift apart.
     */
    val wikifiedErrorMessage: String? by readOnlyDelegate { markupRenderFactory.createBuilder().render(errorMessage) }

    fun isOutdated(): Boolean {
        return reportsService.isOutdated(xdEntity)
    }

    protected override fun isAccessible(): Boolean {
        return xdEntity.canRead()
    }

    /**
     * Uses canRead, so any reader may send an update and trigger the reset in updateFrom.
     */
    override fun canUpdate() = xdEntity.canRead()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // An incoming status marked as calculating resets the report's calculation.
        if (that is ReportStatus && that.provides(ReportStatus::calculationInProgress) && that.calculationInProgress) {
            // A status with calculationInProgress false, or one without that property, leaves the
            // report untouched.
            reportsService.reset(entity.toXd())
        }
    }
}
