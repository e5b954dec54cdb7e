/*
 * Runs one report calculation and records its outcome. executeCalculation computes data as the
 * report owner through the first calculator that accepts the report's entity type, writes it
 * through the data mapper, then marks the report ready or errored depending on whether
 * report.error was set. Calculation failures become error codes on the report; only a read-only
 * transaction failure during the write is rethrown.
 */
package jetbrains.youtrack.reports

import jetbrains.charisma.exception.ProcessingTookTooLongException
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportError

import kotlinx.dnq.XdModel

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * Calculates reports and stores their data.
 */
@Service
class ReportsCalculationExecutor {
    @Autowired
    private lateinit var calculators: List<ReportDataCalculator<*, *>>

    @Autowired
    private lateinit var reportsDataMapper: ReportsDataMapper

    @Autowired
    private lateinit var reportsService: ReportsService

    fun executeCalculation(monitor: ReportCalculationMonitor) {
        val report = monitor.report
        val data = calculate(report, monitor)
        try {
            // After a caught calculation failure, calculate returns null and that null is still
            // written.
            reportsDataMapper.write(report, data)
        } catch (e: Exception) {
            reportsDataMapper.handleWriteException(e, report)
            // This failure propagates to the caller, so neither ready nor error is signalled for
            // it.
            if (e is ReadonlyTransactionException) {
                throw e
            }
            report.error = XdReportError.INTERNAL
        }
        if (report.error == null) {
            reportsService.ready(report)
        } else {
            reportsService.error(report)
        }
    }

    private fun calculate(report: XdReport<*>, monitor: ReportCalculationMonitor): Any? {
        val start = System.currentTimeMillis()
        try {
            // the calculation runs on behalf of the report owner
            try {
                principalManager.setTemporaryServerPrincipal(report.owner)
                val reportDataCalculator = findSuitableCalculator(report)
                return reportDataCalculator.calculate(report, monitor)
            } finally {
                // Reset in finally so a failing calculator does not leave the owner principal set.
                principalManager.unsetTemporaryServerPrincipal()
            }
        } catch (t: Throwable) {
            // Clears the query cancelling policy on the current transient session before the
            // failure is recorded.
            DnqUtils.getCurrentTransientSession().queryCancellingPolicy = null
            handleCalculationException(t, report)
        } finally {
            logger.info {
                val reportUrl = "${xdNotificationsConfig.baseUrl}/reports/${report.type}/${report.xdId}"
                "Calculation of ${getLogInfo(report)} took ${System.currentTimeMillis() - start} ms. " +
                    "Report available at $reportUrl"
            }
        }
        // Reached only when calculation threw, after the error has been stored on the report.
        return null
    }

    /**
     * Timeouts give TOO_LONG, parse errors give INCORRECT_QUERY with the message, report
     * calculation exceptions are handled by the report itself, and anything else gives INTERNAL
     * with the localized message.
     */
    private fun handleCalculationException(t: Throwable, report: XdReport<*>) {
        when (t) {
            is ProcessingTookTooLongException -> {
                logger.warn(t) {
                    "Calculation of ${getLogInfo(report)} took too long, aborted"
                }
                report.error = XdReportError.TOO_LONG
            }
            is InvalidUserDataReportCalculationException -> {
                logger.info(t) {
                    "User data error during calculation of ${getLogInfo(report)}"
                }
                report.handleReportCalculationException(t)
            }
            is ReportCalculationException -> {
                logger.warn(t) {
                    "Error during calculation of ${getLogInfo(report)}"
                }
                report.handleReportCalculationException(t)
            }
            is ParseErrorException -> {
                logger.warn(t) {
                    "Parse error during calculation of ${getLogInfo(report)}"
                }
                report.errorMessage = t.message
                report.error = XdReportError.INCORRECT_QUERY
            }
            else -> {
                logger.error(t) {
                    "Internal error ${getLogInfo(report)} during calculation"
                }
                report.error = XdReportError.INTERNAL
                report.errorMessage = t.localizedMessage
            }
        }
    }

    private fun <T, W : XdReport<out T>> findSuitableCalculator(report: W): ReportDataCalculator<T, W> {
        // Takes the first calculator, in injection order, whose suitable types contain the
        // report's model entity type; no match throws, which calculate records as INTERNAL.
        return calculators.first { it.suitableReportTypes.contains(XdModel[report.entity.type]!!.entityType) } as
            ReportDataCalculator<T, W>
    }

    internal fun getLogInfo(report: XdReport<*>): String {
        // The name is padded to at least 8 characters, e.g. "abc" becomes "abc" followed by five
        // spaces.
        return "[" + report.entityId + ":" + report.entity.type + ":" + report.name.padEnd(8) + "]"
    }

    companion object : KLogging()
}
