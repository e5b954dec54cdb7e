/*
 * Schedules report calculations: each call wraps the report in a new calculation monitor and
 * submits a job carrying that monitor and the executor to the job processor, which is looked up by
 * bean name on every access.
 */
package jetbrains.youtrack.reports

import java.util.Locale

import jetbrains.youtrack.core.job.AbstractJob
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("reportsCalculationService")
open class ReportsCalculationService {
    @Autowired
    private lateinit var calculationExecutor: ReportsCalculationExecutor

    private val jobProcessor: ReportsJobProcessor
        get() {
            // bean name is the class simple name with a lower-case first letter
            val name = ReportsJobProcessor::class.java.simpleName
            // For example ReportsJobProcessor becomes reportsJobProcessor.
            return ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as ReportsJobProcessor
        }

    private fun getCalculationMonitor(report: XdReport<*>): ReportCalculationMonitorImpl {
        return ReportCalculationMonitorImpl(report)
    }

    open fun scheduleCalculation(report: XdReport<out Any?>) {
        val monitor = getCalculationMonitor(report)
        val job = ReportCalculationJob(monitor, calculationExecutor)
        jobProcessor.submit(job)
    }

    fun progressOf(report: XdReport<out Any?>): Int {
        // Each call builds a new monitor from the report and reads progress from it.
        return getCalculationMonitor(report).progress
    }

    fun <T> newMonitor(report: XdReport<out T>): ReportCalculationMonitor {
        return getCalculationMonitor(report)
    }

    companion object : KLogging()
}
