/*
 * Collects integer usage figures for the feature named "Reports" by querying the report store in
 * several passes. One report query is fetched in its own transaction and then reused: first for
 * whole-set counts of all, shared and query-bearing reports, then for a single walk that tallies
 * presentations per report kind. The tallies are folded into matrix, pie and bar totals, and a
 * last pair of counts finds agile boards whose sprint burndown or cumulative-flow reports were
 * calculated during the past seven days.
 */
package jetbrains.youtrack.reports.statistics

import java.util.concurrent.atomic.AtomicInteger

import jetbrains.charisma.statistics.StateProvider
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.agile.burndown.XdSprintBasedBurndownReport
import jetbrains.youtrack.reports.impl.agile.cumulative.XdSprintBasedCumulativeFlowReport
import jetbrains.youtrack.reports.impl.distribution.flat.FlatDistributionReportPresentation
import jetbrains.youtrack.reports.impl.distribution.flat.XdFlatDistributionReport
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.impl.distribution.matrix.gap.IssueReportPresentation
import jetbrains.youtrack.reports.impl.distribution.transition.XdAbstractTransitionReport

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.gt

import org.springframework.stereotype.Service
import org.joda.time.DateTime

@Service
class ReportsStatisticsProvider: StateProvider {
    override val featureName = "Reports"

    override fun getIntParams(): Map<String, Int> {
        val result = HashMap<String, Int>()

        // The query obtained here is reused by the later transactions for counting, filtering and
        // iteration.
        val allReports = transactional(ReportsStatisticsProviderIntParamsNotHiddenReports)

        result.putAll(transactional {
            // A report counts as shared when either its group or its user visibility list is
            // non-empty, so a report shared both ways is still counted once.
            mapOf(
                    "notHiddenReportsCount" to allReports.roughSize(),
                    "sharedReportsCount" to allReports
                            .query(
                                    XdReport<*>::visibleToGroups.isNotEmpty() or
                                    XdReport<*>::visibleToUsers.isNotEmpty()
                            )
                            .roughSize(),
                    "reportsWithQueryCount" to allReports.query(XdReport<*>::query ne null).roughSize()
            )
        })

        // Each map holds one counter per enum constant, keyed by ordinal, so the tallies below can
        // be bumped by ordinal without creating entries.
        val flatPresentations = FlatDistributionReportPresentation.values().map { it.ordinal to AtomicInteger(0) }.toMap()
        val transitionPresentations = FlatDistributionReportPresentation.values().map { it.ordinal to AtomicInteger(0) }.toMap()
        val matrixPresentations = IssueReportPresentation.values().map { it.ordinal to AtomicInteger(0) }.toMap()

        transactional {
            val reportTypesCount = HashMap<String, AtomicInteger>()
            // Each report adds one to the tally for its entity type, and a transition, matrix or
            // flat report also adds one to its presentation counter; a presentation with no
            // counter is skipped by the safe call.
            allReports.asSequence().forEach { report ->
                val reportType = report.entity.type
                reportTypesCount.getOrPut(reportType) { AtomicInteger(0) }.incrementAndGet()

                when (report) {
                    is XdAbstractTransitionReport -> transitionPresentations[report.presentation]?.incrementAndGet()
                    is XdMatrixReport -> matrixPresentations[report.presentation]?.incrementAndGet()
                    is XdFlatDistributionReport -> flatPresentations[report.presentation]?.incrementAndGet()
                }
            }
        }

        // Ordinals 0 and 1 are read with !!, so each enum must have at least two constants; for
        // example two flat reports and one transition report at ordinal 1 give presentationPie 3.
        result.putAll(mapOf(
                "presentationMatrix" to matrixPresentations[1]!!.get(),
                "presentationPie" to flatPresentations[1]!!.get() + transitionPresentations[1]!!.get(),
                "presentationBar" to matrixPresentations[0]!!.get() + flatPresentations[0]!!.get() + transitionPresentations[0]!!.get()
        ))

        // The cutoff is epoch milliseconds exactly seven days before the current instant.
        val weekAgo = DateTime().minusDays(7).millis

        // Mapping reports to sprints and then to boards, distinct at each step, means a board with
        // several recently calculated sprint reports is counted once.
        result.putAll(
                mapOf("boardsWithActiveBurndown" to
                        XdSprintBasedBurndownReport
                                .query(XdSprintBasedBurndownReport::lastCalculated gt weekAgo)
                                .mapDistinct(XdSprintBasedBurndownReport::sprint)
                                .mapDistinct(XdSprint::agile)
                                .roughSize(),
                        "boardsWithActiveCumulative" to
                        XdSprintBasedCumulativeFlowReport
                                .query(XdSprintBasedCumulativeFlowReport::lastCalculated gt weekAgo)
                                .mapDistinct(XdSprintBasedCumulativeFlowReport::sprint)
                                .mapDistinct(XdSprint::agile)
                                .roughSize()
                ))

        // All keys differ, so none of the putAll calls overwrites an earlier figure.
        return result
    }
}
