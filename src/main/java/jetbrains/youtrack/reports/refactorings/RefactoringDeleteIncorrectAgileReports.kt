/*
 * Deletes sprint-based burndown and cumulative flow reports whose sprint link is null or points to
 * a removed sprint, then logs how many were deleted and marks the refactoring applied. Each report
 * is handled in its own try block, so a failure on one report is logged and the loop moves on to
 * the next. The refactoring runs when the configuration option is set to "true", or otherwise when
 * the base check allows it.
 */
package jetbrains.youtrack.reports.refactorings

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getSafe
import mu.KLogging

class RefactoringDeleteIncorrectAgileReports : XdRefactoring() {
    override fun apply() {
        var counter = 0
        // The query results are collected into a list before any report is deleted.
        for (report in XdSprintBasedBurndownReport.all().toList()) {
            try {
                // The sprint link may be broken, so it is read without failing on a missing target
                val sprint = report.getSafe(XdSprintBasedBurndownReport::sprint)
                if (sprint != null && !sprint.isRemoved) {
                    continue
                }
                logger.info {"deleting $report as referenced sprint is null or deleted" }
                report.delete()
                flush()
                counter++
            } catch (e: Exception) {
                logger.error(e) { "Error processing report $report" }
            }
        }
        for (report in XdSprintBasedCumulativeFlowReport.all().toList()) {
            try {
                val sprint =
                    report.getSafe(XdSprintBasedCumulativeFlowReport::sprint)
                if (sprint != null && !sprint.isRemoved) {
                    continue
                }
                logger.info {"Deleting $report as referenced sprint is null or deleted" }
                report.delete()
                flush()
                counter++
            } catch (e: Exception) {
                logger.error(e) { "Error processing report $report" }
            }
        }

        // The counter includes only reports whose delete and flush both completed without an
        // exception.
        logger.info {
            if (counter > 0)"Deleted $counter corrupted agile reports without link to the proper sprint" else "No agile reports without link to the proper sprint was found"
        }

        markApplied()
    }

    override val name: String
        get() = "RefactoringDeleteIncorrectAgileReports v1"

    override fun shouldApply(): Boolean {
        // When the option equals the string "true", the refactoring runs even if
        // super.shouldApply() returns false; any other value, or no value, leaves the decision to
        // the base check.
        return "true" == ConfigurationParameter.getParameter(OPTION) || super.shouldApply()
    }

    companion object : KLogging() {
        private const val OPTION = "jetbrains.youtrack.reports.refactorings.deleteIncorrectAgileReports"
    }
}
