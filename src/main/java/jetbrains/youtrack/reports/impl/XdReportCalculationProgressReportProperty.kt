/*
 * Mutable property reference to XdReportCalculationProgress.report that gets or sets the owning
 * report on a receiver cast to XdReportCalculationProgress.
 */
package jetbrains.youtrack.reports.impl

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdReportCalculationProgressReportProperty : MutablePropertyReference1Impl(XdReportCalculationProgress::class.java, "report", "getReport()Ljetbrains/youtrack/reports/impl/XdReport;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdReportCalculationProgress).report
    }

    /**
     * Casting to the non-null XdReport type makes a null value throw.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdReportCalculationProgress).report = value as XdReport<*>
    }
}
