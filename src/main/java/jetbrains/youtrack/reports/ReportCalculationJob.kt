/*
 * Cancellable local job that runs one report calculation through the executor, with a cancelling
 * policy that times the run.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.job.LocalJob

class ReportCalculationJob(
    private val monitor: ReportCalculationMonitor,
    private val executor: ReportsCalculationExecutor,
    private val cancellingPolicy: ReportCalculatorQueryCancellingPolicy = ReportCalculatorQueryCancellingPolicy()
) : LocalJob(cancellable = true, cancellingPolicy = cancellingPolicy) {

    override fun execute() {
        // Starts the timeout clock; until it is set, the policy never asks to cancel.
        cancellingPolicy.startTime = System.currentTimeMillis()
        executor.executeCalculation(monitor)
        // Reached only if executeCalculation returns normally; a thrown exception leaves the
        // progress as it was.
        monitor.progress = -1
    }
}
