/*
 * Spring service that calculates burndown report data. It reads the current time once, resolves
 * the report's date period against it, and picks one data builder from the report's settings.
 * Requested time tracking wins first, then a remaining-estimation prototype, and otherwise the
 * builder based on resolve events is used. It logs which builder it picked and returns that
 * builder's result.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.impl.XdReportEntityType
import mu.KLogging
import org.springframework.stereotype.Service

@Service
class BurndownReportCalculator : ReportDataCalculator<BurndownReportDataJson, XdBurndownReport> {
    companion object : KLogging()

    override val suitableReportTypes: List<XdReportEntityType<*, *>>
        get() = listOf(XdIndependentBurndownReport, XdSprintBasedBurndownReport)

    override fun calculate(report: XdBurndownReport, monitor: ReportCalculationMonitor): BurndownReportDataJson {
        /**
         * Taking one timestamp means the date period and the builder share the same reference
         * instant.
         */
        val now = System.currentTimeMillis()
        val period: DatePeriod = report.datePeriod(now)

        /**
         * The checks run in order: time tracking is tested before the remaining-estimation
         * prototype.
         */
        val builder: EstimationBurndownDataBuilder = if (report.requestedTimeTracking) {
            ResolveWorkItemBurndownDataBuilder(report, period, now)
        } else {
            if (report.remainingEstimationPrototype != null) {
                RemainingEstimationBurndownDataBuilder(report, period, now)
            } else {
                ResolveEventBasedBurndownDataBuilder(report, period, now)
            }
        }
        logger.info { "Using ${builder.javaClass.simpleName} for calculation of ${report.entityId} report" }
        return builder.build(monitor)
    }
}
