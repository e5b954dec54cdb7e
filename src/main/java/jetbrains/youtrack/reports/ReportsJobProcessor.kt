/*
 * Gives report calculation jobs their own local job processor, backed by a thread pool named
 * "reports". The pool size is read from a configuration parameter.
 */
package jetbrains.youtrack.reports

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.core.job.AbstractJobThreadPool
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import jetbrains.youtrack.core.util.number.orMin

import org.springframework.stereotype.Component

@LocalScoped
@Component("reportsJobProcessor")
class ReportsJobProcessor(threadPool: ReportsJobThreadPool) : AbstractLocalJobProcessor<ReportCalculationJob>(threadPool)

@Component
class ReportsJobThreadPool : AbstractJobThreadPool("reports", maxPoolSize)

/**
 * The default divides the processor count by 20 with integer division, so 8 processors give 0 and
 * 64 give 3 before orMin 2 is applied.
 */
private val maxPoolSize: IntParameter
    get() = IntParameter.fromConfig(
        "jetbrains.youtrack.reportThreadCount",
        { Runtime.getRuntime().availableProcessors() / 20 orMin 2 }
    )
