/*
 * A burndown report bound to one sprint. It takes its issues and date period from the sprint-based
 * behaviour, and its estimation fields, y-axis and time-tracking choice from the report settings
 * of the sprint's agile board. When a new report is flushed it gets a name if it has none, then
 * takes the board's owner and is hidden. Reading is refused while the board is invalid, changing
 * the sprint forces recalculation, and isAddEvent decides which issue events count as adding an
 * issue to the sprint.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import java.util.UUID

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.persistence.status.invalid
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.agile.reportSettings
import jetbrains.youtrack.reports.impl.agile.XdBurndownYAxis
import jetbrains.youtrack.reports.impl.agile.XdSprintBasedReport

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdLink1

class XdSprintBasedBurndownReport(entity: Entity) : XdBurndownReport(entity), XdSprintBasedReport {
    companion object : XdReportEntityType<BurndownReportDataJson, XdSprintBasedBurndownReport>("SprintBasedBurndownReport")

    /**
     * Deleting the sprint deletes this report too.
     */
    override var sprint by xdLink1(XdSprint, onTargetDelete = OnDeletePolicy.CASCADE)

    override fun beforeFlush() {
        val agile = sprint.agile
        if (isNew) {
            // a new report without a name gets a generated unique one
            if (getSafe(XdReport<*>::name).isNullOrBlank()) {
                // The name joins the board entity id, the sprint name and a random UUID, so two
                // reports for the same sprint still get different names.
                name = "${agile.entityId}-${sprint.name}-${UUID.randomUUID()}"
            }
        }

        /**
         * The name is set before the inherited flush logic runs, while owner and hidden are set
         * after it and only for new reports.
         */
        super.beforeFlush()

        if (isNew) {
            owner = agile.owner
            hidden = true
        }
    }

    override fun canRead(user: XdUser): Boolean {
        if (sprint.agile.invalid) {
            return false
        }
        return super.canRead(user) || canReadThis(user)
    }

    /**
     * With an original estimation field on the board, original uses that field and remaining uses
     * the estimation field; without one, original falls back to the estimation field and remaining
     * is null.
     */
    override val originalEstimationPrototype: XdCustomFieldPrototype? get() {
        return if (hasOriginalPrototype) {
            sprint.agile.reportSettings.originalEstimationPrototype
        } else {
            sprint.agile.reportSettings.estimationPrototype
        }
    }

    override val remainingEstimationPrototype: XdCustomFieldPrototype? get() {
        return if (hasOriginalPrototype) {
            sprint.agile.reportSettings.estimationPrototype
        } else null
    }

    // Inherited both abstract (XdBurndownReport) and with a body (XdSprintBasedReport)
    override val issues get() = super<XdSprintBasedReport>.issues

    override fun datePeriod(now: Long) = super<XdSprintBasedReport>.datePeriod(now)

    private val hasOriginalPrototype
        get() = sprint.agile.reportSettings.originalEstimationPrototype != null

    /**
     * Time tracking is requested only for the ESTIMATION_AND_SPENT_TIME axis, and only when
     * canUseTimeTracking also holds.
     */
    override val requestedTimeTracking: Boolean
        get() = (sprint.agile.reportSettings.yAxis == XdBurndownYAxis.ESTIMATION_AND_SPENT_TIME
                ) && canUseTimeTracking

    val yAxis: XdBurndownYAxis
        get() = sprint.agile.reportSettings.yAxis

    override fun requiresRecalculation(): Boolean {
        return super.requiresRecalculation() || hasChanges(XdSprintBasedBurndownReport::sprint)
    }

    /**
     * Events without a member name always count. With sprints disabled, nothing else counts.
     * Explicit boards count an event only when the sprint entity is among its added links. Other
     * boards count only sync-field events, matched by name, so "Sprint 3" matches "sprint 3".
     */
    override fun isAddEvent(event: XdIssueEvent): Boolean {
        if (event.memberName == null) {
            return true
        }
        val agile = sprint.agile
        if (agile.disableSprints) {
            return false
        }
        if (agile.isExplicit) {
            return event.addedLinks.contains(sprint.entity)
        }
        if (event.memberName != agile.sprintSyncField?.id) {
            return false
        }
        // sprint sync field values are matched to the sprint by name, ignoring case
        return event.addedLinks.any { sprintTo ->
            (sprintTo.getProperty(XdField::name.getDBName()) as? String)?.lowercase() == sprint.name.lowercase()
        }
    }
}
