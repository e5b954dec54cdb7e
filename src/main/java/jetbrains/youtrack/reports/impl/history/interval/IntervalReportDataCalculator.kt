/*
 * Produces the data for the average-age and resolution-time interval reports. It wraps the
 * report's range with the current time in PeriodWithoutFuture, then hands the report, that period
 * and the same timestamp to LifetimeDataBuilder, which builds the result over the report's window
 * size and reports progress to the monitor.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.impl.PeriodWithoutFuture
import jetbrains.youtrack.reports.impl.XdReportEntityType
import org.springframework.stereotype.Service

@Service
internal class IntervalReportDataCalculator : ReportDataCalculator<IntervalReportDataJson, XdAbstractIntervalReport> {
  override val suitableReportTypes: List<XdReportEntityType<IntervalReportDataJson, out XdAbstractIntervalReport>> =
    listOf(XdAverageAgeReport, XdResolutionTimeReport)

  override fun calculate(report: XdAbstractIntervalReport, monitor: ReportCalculationMonitor): IntervalReportDataJson {
    // The clock is read once so that the period and the builder work from the same instant.
    val now = System.currentTimeMillis()
    val period = PeriodWithoutFuture(report.range, now)
    return LifetimeDataBuilder(report, period, now).build(report.windowSize, monitor)
  }
}
