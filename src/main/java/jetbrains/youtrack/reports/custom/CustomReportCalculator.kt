/*
 * A Spring service that produces data for custom reports. It follows the report's plugin
 * configuration to its script entry, looks up the loaded pluggable object for that entry and hands
 * the calculation to it.
 */
package jetbrains.youtrack.reports.custom

import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.scripts.model.loadedPluggableObjectsLocal

import org.springframework.stereotype.Service

@Service
class CustomReportCalculator : ReportDataCalculator<CustomReportDataJson, XdCustomReport> {
    /**
     * Only XdCustomReport reports are routed to this calculator.
     */
    override val suitableReportTypes: List<XdCustomReport.Companion> = listOf(XdCustomReport)

    override fun calculate(report: XdCustomReport, monitor: ReportCalculationMonitor): CustomReportDataJson {
        val reportEntry = report.pluginReportConfiguration.reportEntry

        val scriptingObject = loadedPluggableObjectsLocal.getScriptingObject(reportEntry)?.pluggableObject
        // A missing loaded object gives null, which also fails this is-check, so both an unloaded
        // entry and a non-report object throw.
        if (scriptingObject !is ReportPluggableObject) {
            // The localized message gets the entry's full name as its argument.
            throw CustomReportException("CustomReportCalculator.script_does_not_represent_a_report", reportEntry.fullName.toString())
        }

        return scriptingObject.calculate()
    }
}
