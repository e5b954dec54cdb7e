/*
 * Rebuilds the actual burndown of a report from remaining-estimate history. It snapshots each
 * report issue's creation time, resolution and original and remaining estimates as they are now.
 * It then walks events newest first, undoing each remaining-estimate, resolution or add change on
 * its snapshot and adding the resulting progress to that event's day if the event falls in the
 * period. calculateRealBurndown must run before calculateRemainingAndSpent, because it sets
 * finalEstimation and originalEstimationOfResolvedIssuesAtStart, which the second method reads.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import java.util.LinkedList

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.reports.ReportCalculationMonitor

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.or
import kotlinx.dnq.query.size
import kotlinx.dnq.util.dbName

import mu.KLogging

class RemainingEstimationBurndownDataBuilder(
        report: XdBurndownReport,
        period: DatePeriod,
        now: Long
) : EstimationBurndownDataBuilder(report, period, now) {

    companion object : KLogging()

    /**
     * The !! throws if the report has no original-estimation prototype; the remaining-estimation
     * getter below has the same precondition.
     */
    private val originalEstimationGetter: EstimationValueGetter =
        EstimationValueGetter(report.originalEstimationPrototype!!)

    private val remainingEstimationGetter: EstimationValueGetter =
        EstimationValueGetter(report.remainingEstimationPrototype!!)

    /**
     * Sum of remaining estimates of unresolved issues, taken just before the newest in-period
     * event is unwound, so it reflects the state after all in-period changes.
     */
    private var finalEstimation: Double? = null

    // needed to override initial remain to provide the difference between
    // initial sprint original estimation and
    // sum of the original estimations of resolved issues before the beginning of the sprint
    private var originalEstimationOfResolvedIssuesAtStart: Double? = null

    /**
     * Fills each day's progress, where a positive value means remaining work fell that day.
     */
    override fun calculateRealBurndown(monitor: ReportCalculationMonitor) {
        val snapshots = HashMap<XdIssue, IssueSnapshot>()
        val issues = report.issues

        issues.asSequence().forEach { issue ->
            val created = issue.created
            // The cast throws if the getter yields null or a non-number, so every report issue
            // needs both estimates.
            val originalEstimation = originalEstimationGetter.fieldValueGetter(issue) as Number
            val remainingEstimation = remainingEstimationGetter.fieldValueGetter(issue) as Number
            val resolution = (issue.resolved != null)
            snapshots[issue] = IssueSnapshot(
                    created = created,
                    resolution = resolution,
                    originalEstimation = originalEstimation.toDouble(),
                    remainingEstimation = remainingEstimation.toDouble()
            )
            // Uses the inherited getOriginalEstimation, not the snapshot, to build the sprint
            // total.
            sprintTotalEstimation += getOriginalEstimation(issue)
        }

        val resolvedMemberName = XdIssue::resolved.dbName
        val estimationMemberName = remainingEstimationGetter.eventMemberName

        // events come newest first, so the snapshots are unwound backwards in time
        val events = issues.queryEvents(
                XdAbstractEvent::memberName eq resolvedMemberName or
                        (XdAbstractEvent::memberName eq estimationMemberName) or
                        (XdAbstractEvent::type eq XdEventType.ADD)
        )

        // With zero events the loop body never runs, so the percentage below never divides by
        // zero.
        val total = events.size()
        var current = 0

        val interval = from..till
        val addProcessed = HashSet<XdIssue>()
        for (event in events) {
            val timestamp = event.timestamp
            if (timestamp < from) {
                logger.trace { "Do not consider all events earlier than ${from}, including: " + event.getEventDebugInfo() }
                // Events arrive newest first, so every event after this one is also before the
                // period and can be ignored.
                break
            }

            val issue = event.issue

            val snapshot = snapshots[issue]
            if (snapshot == null) {
                logger.warn { "Skip event related to the non-report issue: " + event.getEventDebugInfo() }
                continue
            }

            // The check runs before the event is unwound, so later in-period events cannot change
            // the captured value.
            if (finalEstimation == null && timestamp in interval) {
                finalEstimation = getFinalEstimation(snapshots)
            }

            val progress = when {
                event.memberName == estimationMemberName -> unwindEstimationToProgress(event, snapshot)
                event.memberName == resolvedMemberName -> unwindResolutionToProgress(event, snapshot)
                else -> {
                    // Only the newest add event per issue is unwound; any further add events for
                    // the same issue yield null.
                    if (report.isAddEvent(event) && addProcessed.add(issue)) {
                        unwindCreationToProgress(event, snapshot)
                    } else {
                        null
                    }
                }
            }

            // Events after the period still update snapshots but add no progress; days missing
            // from data are skipped.
            if (progress != null && timestamp in interval) {
                val dayData = data[toDayStart(event.timestamp)]
                if (dayData != null) {
                    dayData.progress += progress
                }
            }

            // For example, after 3 of 12 events the monitor shows 25.
            current++
            monitor.progress = 100 * current / total
        }

        if (finalEstimation == null) {
            finalEstimation = getFinalEstimation(snapshots)
        }

        // issues were already resolved at the beginning of the period
        // we need to cut their estimates from the initial sprint estimation
        originalEstimationOfResolvedIssuesAtStart =
            snapshots.values.asSequence().filter { it.resolution && it.created < from }
                .fold(0.0) { acc, snapshot -> acc + snapshot.originalEstimation }

        monitor.progress = 100
    }

    private fun getFinalEstimation(snapshots: HashMap<XdIssue, IssueSnapshot>): Double {
        return snapshots.values.filter { !it.resolution }.fold(0.0) { acc, s -> acc + s.remainingEstimation }
    }

    override fun calculateRemainingAndSpent(): BurndownDataBuilder.BurndownData {
        var currentRemain: Double = finalEstimation ?: 0.0
        val remain = LinkedList<Double>()
        val spent = LinkedList<Double>()
        val reversedData = data.toList().reversed().dropLast(1)
        remain.addFirst(currentRemain)
        spent.addFirst(0.0)
        // The newest day processed adds its progress without a point of its own, since the
        // starting entry already stands for it.
        var skipFirst = true
        for ((date, dayData) in reversedData) {
            // Days after now, and days on or after the due date once remain has hit zero, are
            // skipped without adding progress.
            if ((currentRemain <= 0 && date >= dueDate) || date > now) {
                skipFirst = false
                continue
            }

            // Walking back in time, for example a drop from 8 to 5 gives progress 3 and turns 5
            // back into 8.
            currentRemain += dayData.progress

            if (!skipFirst) {
                remain.addFirst(currentRemain)
                spent.addFirst(0.0)
            }

            skipFirst = false
        }
        remain.addFirst(getOverriddenInitialRemain() ?: sprintTotalEstimation)
        spent.addFirst(0.0)
        return BurndownDataBuilder.BurndownData(remain, spent)
    }

    override fun getOverriddenInitialRemain(): Double? {
        // For example, a total of 40 with 10 resolved before the start gives an initial remain of
        // 30; the result is null until calculateRealBurndown has run.
        return originalEstimationOfResolvedIssuesAtStart?.let { sprintTotalEstimation - it }
    }

    private fun unwindEstimationToProgress(event: XdIssueEvent, snapshot: IssueSnapshot): Double {
        val remainingEstimationAfter = snapshot.remainingEstimation
        val isResolved = snapshot.resolution
        val remainingEstimationBefore =
            remainingEstimationGetter.eventValueGetter(event.getOldPropertyValue<Comparable<*>?>(remainingEstimationAfter)).toDouble()
        snapshot.remainingEstimation = remainingEstimationBefore
        // Resolved issues give 0 because their remaining estimate is not part of the unresolved
        // sum.
        return if (isResolved) 0.0 else remainingEstimationBefore - remainingEstimationAfter
    }

    private fun unwindCreationToProgress(event: XdIssueEvent, snapshot: IssueSnapshot): Double? {
        if (event.actualTargetLinkName != linkToIssueTarget) {
            logger.trace { "Skip event about creation of non-issue entity: " + event.getEventDebugInfo() }
            return null
        }

        val isResolvedAfter = snapshot.resolution
        // Creation counts the work already burned on the issue: original 10 with remaining 6 gives
        // 4, or the full 10 if it is resolved.
        return if (isResolvedAfter) snapshot.originalEstimation else snapshot.originalEstimation - snapshot.remainingEstimation
    }

    private fun unwindResolutionToProgress(event: XdIssueEvent, snapshot: IssueSnapshot): Double? {
        val isResolvedAfter = snapshot.resolution
        // A non-null old resolved value means the issue was resolved before this event.
        val isResolvedBefore = event.getOldPropertyValue(isResolvedAfter) != null
        if (!isResolvedBefore && !isResolvedAfter) {
            logger.warn { "Corrupted resolution event sequence, skip unresolved->unresolved change: ${event.getEventDebugInfo()}" }
            return null
        }

        if (isResolvedBefore && isResolvedAfter) {
            logger.warn { "Corrupted resolution event sequence, skip resolved->resolved change: ${event.getEventDebugInfo()}" }
            return null
        }

        return run {
            snapshot.resolution = isResolvedBefore
            // Resolving removes the remaining estimate from the sum, which counts as positive
            // progress; reopening adds it back, which counts as negative progress.
            if (isResolvedAfter) snapshot.remainingEstimation else -snapshot.remainingEstimation
        }
    }

    private val linkToIssueTarget: String? by lazy { XdAbstractEvent.linkToTarget(XdIssue) }

    /**
     * Mutable on purpose: each unwound event rewrites it to the state before that event.
     */
    data class IssueSnapshot(
            var created: Long,
            var resolution: Boolean,
            var originalEstimation: Double,
            var remainingEstimation: Double
    )
}
