package jetbrains.youtrack.reports

import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType

// algorithm to build data for a given report
interface ReportDataCalculator<T, in R : XdReport<out T>> {
    // report types this calculator can be applied to
    val suitableReportTypes: List<XdReportEntityType<*, *>>

    // calculates data for the `report` and returns it
    fun calculate(report: R, monitor: ReportCalculationMonitor): T
}
