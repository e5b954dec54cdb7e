/*
 * Feeds a burndown one issue at a time. It selects the report's issues that are unresolved or were
 * resolved at or after the period start, passes each to the subclass's burndown, and updates the
 * monitor with the percentage done.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.ReportCalculationMonitor
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

abstract class IssueBasedBurndownDataBuilder(report: XdBurndownReport, period: DatePeriod, now: Long) : EstimationBurndownDataBuilder(report, period, now) {

    override fun calculateRealBurndown(monitor: ReportCalculationMonitor) {
        val src = report.issues.query((XdIssue::resolved eq null) or (XdIssue::resolved ge from)).toList()
        val size = src.size
        for (step in src.indices) {
            burndown(src[step])
            // With 3 issues, progress is 33, 66, then 100. An empty list skips the loop, so size
            // is never a divisor.
            monitor.progress = 100 * (step + 1) / size
        }
    }

    protected abstract fun burndown(issue: XdIssue)
}
