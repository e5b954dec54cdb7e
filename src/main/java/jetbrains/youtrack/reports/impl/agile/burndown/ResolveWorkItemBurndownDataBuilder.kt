/*
 * Builds burndown data one issue at a time for reports where an issue burns its estimate when it
 * is resolved and, if the project tracks spent time, also through its work items. burndown rolls
 * the resolution history back from the current value to find the issue's state at the period
 * start. It collects resolution points and work items as timestamped changes, sorts them and
 * passes them to burndownFromQueue, which turns them into per-day progress. Spent time, progress
 * and the total estimate add up in the shared data map and in sprintTotalEstimation across calls.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.dates.shiftTimeToZone
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.dbName
import mu.KLogging
import org.joda.time.DateTimeZone

class ResolveWorkItemBurndownDataBuilder(
        report: XdBurndownReport, period: DatePeriod, now: Long
) : IssueBasedBurndownDataBuilder(report, period, now) {
    /**
     * Set by burndown once any issue is work-item based and never reset, so yLabel reflects only
     * the issues processed so far.
     */
    private var usedWorkItems = false
    override fun isSpentTimeCalculated(): Boolean = true

    private fun isWorkItemBased(issue: XdIssue): Boolean {
        val settings = issue.project.timeTrackingSettings
        // Work items count only when time tracking is on and a spent-time field is set.
        return settings.enabled && settings.spentTime != null
    }

    override fun burndown(issue: XdIssue) {
        val changes: MutableList<EstimationChange> = ArrayList()

        var historicResolvedDate = issue.resolved
        val resolvedPropName = XdIssue::resolved.dbName

        // The loop expects the newest event first. Each step restores the value held before the
        // event, and the loop stops at the first event older than from, so afterwards
        // historicResolvedDate holds the resolved state at the period start.
        val resolutionEvents = issue.getEventsDirect(XdAbstractEvent::memberName eq resolvedPropName).toList().reversed()
        for (e in resolutionEvents) {
            val timestamp = e.timestamp
            if (timestamp < from) break

            val resolutionAfter = historicResolvedDate != null

            historicResolvedDate = e.getOldPropertyValue(historicResolvedDate) as Long?
            val historicIssueResolved = historicResolvedDate != null

            // Events at or after till still roll the state back but add no change point.
            if (timestamp >= till) continue

            // A real resolution change flips the state. Equal states before and after mean the
            // history is inconsistent, so the event is skipped.
            if (historicIssueResolved == resolutionAfter) {
                if (resolutionAfter) {
                    logger.warn { "Corrupted resolution event sequence, detected resolved->resolved change: ${e.getEventDebugInfo()}" }
                } else {
                    logger.warn { "Corrupted resolution event sequence, detected unresolved->unresolved change: ${e.getEventDebugInfo()}" }
                }
                continue
            }

            // resolution change point, its progress is computed in burndownFromQueue
            changes.add(EstimationChange(timestamp, 0.0, !historicIssueResolved))
        }

        if (isWorkItemBased(issue)) {
            usedWorkItems = true

            for (wi in issue.workItems.asIterable()) {
                // Work item dates are shifted from UTC into the report owner's time zone before
                // they are compared with the period bounds.
                val workItemStartTime = wi.date.shiftTimeToZone(DateTimeZone.UTC, report.owner.timezone())
                if (workItemStartTime < till) {
                    val duration = wi.duration
                    // Work items before from still go into the queue so they lower the remaining
                    // estimate, but only those inside the period add spent time. Days missing from
                    // data are ignored.
                    changes.add(EstimationChange(workItemStartTime, duration.toDouble(), null))

                    if (workItemStartTime >= from) {
                        data[workItemStartTime.toDayStart()]?.apply {
                            spent += duration
                        }
                    }
                }
            }
        }

        // estimation type doesn't change for lifetime
        val issueEstimation = getOriginalEstimation(issue)
        val issueWasUnresolvedAtStart = historicResolvedDate == null
        if (issueWasUnresolvedAtStart) {
            // issue was unresolved at the start of the period
            sprintTotalEstimation += issueEstimation
        }

        // Sorting is by timestamp only. Equal timestamps keep their insertion order, so a
        // resolution point comes before a work item at the same instant.
        changes.sort()
        burndownFromQueue(changes, issueEstimation, issueWasUnresolvedAtStart)
    }

    private fun burndownFromQueue(
            directOrderedProgressChanges: List<EstimationChange>,
            initialEstimation: Double,
            initialIssueUnresolved: Boolean
    ) {
        // The estimate that work items can still burn. It never drops below zero because each work
        // item is capped at it.
        var onlyWorkItemBaseEstimationRemain = initialEstimation
        var issueResolved: Boolean = !initialIssueUnresolved
        for (change in directOrderedProgressChanges) {
            val timestamp = change.timestamp
            val delta = change.progress
            val resolutionState = change.resolution
            var progress = delta
            if (resolutionState == null) {
                // estimation <= delta, estimation can't <= 0
                if (delta > onlyWorkItemBaseEstimationRemain) {
                    progress = onlyWorkItemBaseEstimationRemain
                }
                onlyWorkItemBaseEstimationRemain -= progress
                // While the issue is resolved, the remainder was already burnt at the resolution
                // point, so the work item records nothing. Example: with an estimate of 10,
                // logging 4h and then resolving gives progress 4 then 6. Logging 3h after that
                // records 0 and leaves 3, and reopening then records -3.
                if (issueResolved) {
                    progress = 0.0
                }
            } else {
                // Resolving burns all that remains, and reopening gives it back.
                progress = if (resolutionState) onlyWorkItemBaseEstimationRemain else -onlyWorkItemBaseEstimationRemain
                issueResolved = resolutionState
            }
            // Changes before from only update the running state.
            if (timestamp >= from) {
                data[timestamp.toDayStart()]?.apply { this.progress += progress }
            }
        }
    }

    override val yLabel: String
        get() =
            if (usedWorkItems) localizer.localizedMsg("FloatMaxWorkItemBurndownDataBuilder.Effort_remaining/spent")
            else super.yLabel

    private class EstimationChange(val timestamp: Long, val progress: Double, val resolution: Boolean?) :
            Comparable<Any> {
        /**
         * Orders changes by timestamp alone.
         */
        override fun compareTo(other: Any): Int {
            return timestamp.compareTo((other as EstimationChange).timestamp)
        }
    }

    companion object : KLogging()
}
