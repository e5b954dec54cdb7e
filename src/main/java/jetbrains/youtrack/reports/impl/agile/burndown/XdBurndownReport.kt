/*
 * Declares the persistent burndown report entity, whose subclasses supply the estimation fields,
 * the issue query, the event filter and the period for a given moment. canUseTimeTracking decides
 * whether the report owner's projects allow time tracking to drive the report.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

abstract class XdBurndownReport(entity: Entity) : XdReport<BurndownReportDataJson>(entity) {
    companion object : XdReportEntityType<BurndownReportDataJson, XdBurndownReport>("BurndownReport")

    abstract val originalEstimationPrototype: XdCustomFieldPrototype?
    abstract val remainingEstimationPrototype: XdCustomFieldPrototype?
    abstract val requestedTimeTracking: Boolean
    abstract fun isAddEvent(event: XdIssueEvent): Boolean

    /**
     * Resolves the report period relative to the given current time.
     */
    abstract fun datePeriod(now: Long): DatePeriod
    abstract val issues: XdQuery<XdIssue>

    val canUseTimeTracking: Boolean
        get() {
            val prototype = originalEstimationPrototype
            // Time tracking needs an original-estimation field of period type, so without one the
            // answer is false.
            if (prototype == null || prototype.type != periodFieldType) return false
            // For all projects, any project with tracking enabled where the owner may create
            // reports is enough. Otherwise, any readable project with tracking enabled is enough.
            return if (forAllProjects) {
                XdTimeTrackingSettings.filter { it.enabled eq true }
                    .asSequence().any {
                    security.hasPermission(owner, Permission.CREATE_REPORT, it.project)
                }
            } else {
                readableProjects.filter {
                    it.timeTrackingSettings.enabled eq true
                }.isNotEmpty()
            }
        }
}
