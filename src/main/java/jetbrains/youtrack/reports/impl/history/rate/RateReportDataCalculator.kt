/*
 * Computes rate-report data for the fix, resolve and verify report types. It selects the builder
 * that matches the report's entity type and runs its build with the given monitor.
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.impl.PeriodWithoutFuture
import jetbrains.youtrack.reports.impl.XdReportEntityType
import org.springframework.stereotype.Service

@Service("rateReportDataCalculator")
class RateReportDataCalculator : ReportDataCalculator<RateReportDataJson, XdRateReport> {
    override val suitableReportTypes: List<XdReportEntityType<RateReportDataJson, out XdRateReport>> = listOf(
        XdFixRateReport,
        XdResolveRateReport,
        XdVerifyRateReport
    )

    override fun calculate(report: XdRateReport, monitor: ReportCalculationMonitor): RateReportDataJson {
        // The same instant is given to both the period and the builder, so they agree on what now
        // is.
        val now = System.currentTimeMillis()
        val period = PeriodWithoutFuture(report.range, now)
        return when (report.entity.type) {
            XdFixRateReport.entityType -> FixRateDataBuilder(report, period, now)
            XdResolveRateReport.entityType -> ResolveRateDataBuilder(report, period, now)
            XdVerifyRateReport.entityType -> VerifyRateDataBuilder(report, period, now)
            else -> throw RuntimeException("Unknown rate report type: ${report.entity.type}")
        }.build(monitor)
    }
}
