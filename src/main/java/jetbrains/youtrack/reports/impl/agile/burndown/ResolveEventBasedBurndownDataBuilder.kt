/*
 * Builds the actual burndown line of a sprint report from issue resolution history. Issues still
 * unresolved, or resolved on or after the period start, are collected with their original
 * estimates. Then each resolution-change event inside the period moves that estimate into its
 * day's progress and into the sprint total.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.reports.ReportCalculationMonitor
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.lt
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.util.getDBName
import mu.KLogging

class ResolveEventBasedBurndownDataBuilder constructor(report: XdBurndownReport, period: DatePeriod, now: Long) : EstimationBurndownDataBuilder(report, period, now) {

    override fun calculateRealBurndown(monitor: ReportCalculationMonitor) {
        val estimations = HashMap<XdIssue, Double>()
        // Per issue, the direction of the last event seen: true for a change to resolved, false
        // for a change away, null before any event.
        val lastResolutionEvents = HashMap<XdIssue, Boolean?>()

        val issues = report.issues.query(XdIssue::resolved eq null or (XdIssue::resolved ge from))
        val unprocessedIssues = HashSet<XdIssue>()
        for (issue in issues.asSequence()) {
            unprocessedIssues.add(issue)
            val estimation = getOriginalEstimation(issue)
            estimations[issue] = estimation
            lastResolutionEvents[issue] = null

            // Only unresolved issues start in the total; resolved ones enter it through their
            // events or the final loop.
            if (!issue.isResolved) {
                sprintTotalEstimation += estimation
            }
        }

        val reversedEvents = issues.queryEvents((XdAbstractEvent::memberName eq XdIssue::resolved.getDBName())
                and (XdAbstractEvent::timestamp lt till)
                and (XdAbstractEvent::timestamp ge from))

        var step = 0
        val size = reversedEvents.size()
        for (event in reversedEvents) {
            val issue = event.issue
            unprocessedIssues.remove(issue)

            val estimation = estimations[issue]
            if (estimation != null) {
                val wasChangeToResolvedState = lastResolutionEvents[issue]
                // A null old value means the issue was unresolved before this event, so the event
                // resolves it.
                val isChangeToResolvedState = event.getOldPropertyValue<Any?>(null) == null

                // try handle corrupted event sequence
                if (wasChangeToResolvedState != null && isChangeToResolvedState && wasChangeToResolvedState) {
                    logger.warn { "Corrupted resolution event sequence, skip unresolved->unresolved change: " + event.getEventDebugInfo() }
                } else if (wasChangeToResolvedState != null && !isChangeToResolvedState && !wasChangeToResolvedState) {
                    logger.warn { "Corrupted resolution event sequence, skip resolved->resolved change: " + event.getEventDebugInfo() }
                } else {
                    // With an estimate of 3, resolving adds 3 to that day's progress and to the
                    // total, and reopening subtracts 3.
                    val delta = if (isChangeToResolvedState) estimation else -estimation
                    val dayData = data[toDayStart(event.timestamp)]
                    dayData?.apply { progress += delta }
                    sprintTotalEstimation += delta
                }

                lastResolutionEvents[issue] = isChangeToResolvedState
            }
            // Integer percentage: step 5 of 20 gives 25. With no events the loop never runs, so
            // size zero is never divided by.
            monitor.progress = 100 * ++step / size
        }

        // add estimations from unprocessed issues created and resolved during the sprint
        for (issue in unprocessedIssues) {
            val estimation = estimations[issue]
            // Both period ends are inclusive here, unlike the event query.
            if (estimation != null && issue.isResolved && from <= issue.created && issue.created <= till) {
                val dayData = data[toDayStart(issue.created)]
                dayData?.apply { progress += estimation }
                sprintTotalEstimation += estimation
            }
        }
    }

    companion object: KLogging()
}
