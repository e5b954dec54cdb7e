/*
 * Monitor whose progress reads and writes go to the report's calculationProgress object, which is
 * fetched once inside a transaction when the monitor is built.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.reports.impl.XdReport

class ReportCalculationMonitorImpl(override val report: XdReport<*>) : ReportCalculationMonitor {

    private val calculationProgress = transactional { report.calculationProgress }

    override var progress: Int
        get() = calculationProgress.progress
        set(value) {
            calculationProgress.progress = value
        }
}
