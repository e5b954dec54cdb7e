/*
 * Spring service that computes data for both independent and sprint-based cumulative flow reports
 * by handing each report to CumulativeFlowDataBuilder.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.impl.XdReportEntityType
import org.springframework.stereotype.Service

@Service
class CumulativeFlowCalculator : ReportDataCalculator<CumulativeFlowReportDataJson, XdCumulativeFlowReport> {
    override val suitableReportTypes: List<XdReportEntityType<*, *>>
        get() = listOf(XdIndependentCumulativeFlowReport, XdSprintBasedCumulativeFlowReport)

    override fun calculate(report: XdCumulativeFlowReport, monitor: ReportCalculationMonitor): CumulativeFlowReportDataJson {
        // The clock is read once, so the report's period and the builder's cutoff for the last
        // sampled day use the same instant.
        val now = System.currentTimeMillis()
        return CumulativeFlowDataBuilder(report, report.datePeriod(now), now).build(monitor)
    }
}
