/*
 * Pairs the report being calculated with a writable progress value.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.reports.impl.XdReport

interface ReportCalculationMonitor {
    var progress: Int
    val report: XdReport<*>
}
