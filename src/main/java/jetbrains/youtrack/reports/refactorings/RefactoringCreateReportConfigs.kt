/*
 * Creates report settings for every board that lacks them and fills in burndown defaults, taking
 * boards in batches from a query on null settings. Each processed board gets settings, so it no
 * longer matches that filter. Burndown is disabled when the owner's last visited sprint is
 * unscheduled, or when all active sprints are unscheduled. Otherwise the sub-query comes from
 * issue-based swimlanes, and the y-axis from the time prototype and from whether time tracking can
 * be used.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.persistence.swimlane.XdIssueBasedSwimlaneSettings
import jetbrains.youtrack.agile.profile.AgileUserProfileService
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import jetbrains.youtrack.reports.impl.agile.XdAgileReportSettings
import jetbrains.youtrack.reports.impl.agile.XdBurndownYAxis
import jetbrains.youtrack.reports.impl.agile.canUseTimeTracking
import jetbrains.youtrack.reports.impl.agile.reportSettings
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

class RefactoringCreateReportConfigs : XdRefactoring() {
    override fun apply() {
        val agileUserProfileService = ServiceLocator.getBean("agileUserProfileService") as AgileUserProfileService
        processInBatchesReducingSequence(
            XdAgile.filter { it.reportSettings eq null },
            "Processed %d boards"
        ) { agile ->
            agile.reportSettings = XdAgileReportSettings.new()

            // May be null when the owner has no last visited sprint for this board.
            val lastVisitedSprint = agileUserProfileService.getProfile(agile.owner).getLastVisitedSprint(agile)

            agile.sprints
                .filter { (it.archived ne true) and (it.obsolete ne true) }
                .asSequence()
                .filter { !it.isUnscheduled }

            // Read as (a last visited sprint exists and is unscheduled) or (all active sprints are
            // unscheduled).
            if (lastVisitedSprint != null && lastVisitedSprint.isUnscheduled || agile.sprints.allUnscheduled) {
                agile.reportSettings.doNotUseBurndown = true
            } else {
                val swimlaneSettings = agile.swimlaneSettings

                if (swimlaneSettings is XdIssueBasedSwimlaneSettings) {
                    agile.reportSettings.subQuery = swimlaneSettings.filterSwimlanesQuery
                }

                // Without a time prototype the y-axis is left unset here; spent time is added only
                // when time tracking is usable.
                if (agile.timePrototype != null) {
                    if (agile.canUseTimeTracking) {
                        agile.reportSettings.yAxis = XdBurndownYAxis.ESTIMATION_AND_SPENT_TIME
                    } else {
                        agile.reportSettings.yAxis = XdBurndownYAxis.ESTIMATION
                    }
                }
            }
        }

        markApplied()
    }

    override val name: String
        get() = "jetbrains.youtrack.agile.refactoring.RefactoringCreateReportConfigs"

    /**
     * Only non-archived, non-obsolete sprints count; with none of them, all returns true, so such
     * boards also get burndown disabled.
     */
    private val XdQuery<XdSprint>.allUnscheduled: Boolean
        get() = filter { (it.archived ne true) and (it.obsolete ne true) }
            .asSequence()
            .all { it.isUnscheduled }
}
