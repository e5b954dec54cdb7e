/*
 * Computes time sheet report data by passing the report's time sheet, a row limit, an empty map
 * and the report scale to the time sheets service. The service's progress values are copied to the
 * monitor as they arrive.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import java.util.HashMap

import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.impl.time.TimeReportsCalculatorSupport

import org.springframework.stereotype.Service

@Service
internal class TimeSheetReportDataCalculator : TimeReportsCalculatorSupport<TimeSheetDataJson, XdTimeSheetReport>() {
  /**
   * Read from the system property on every access, so a changed value applies to later
   * calculations; 500 when unset or not an integer.
   */
  private val issuesCount: Int get() = Integer.getInteger(ISSUES_COUNT_NAME, DEFAULT_ROW_COUNT_TO_PROCESS)

  override val suitableReportTypes = listOf(XdTimeSheetReport)

  override fun calculate(report: XdTimeSheetReport, monitor: ReportCalculationMonitor) =
    timeSheetsService.calculate(report.asTimeSheet(), issuesCount, HashMap(), report.scale) { monitor.progress = it }

  companion object {
    private const val DEFAULT_ROW_COUNT_TO_PROCESS = 500
    const val ISSUES_COUNT_NAME = "youtrack.reports.timeSheet.MaxSupportedIssues"
  }
}
