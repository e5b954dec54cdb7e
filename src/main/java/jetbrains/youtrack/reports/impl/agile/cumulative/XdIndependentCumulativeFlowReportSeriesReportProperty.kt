/*
 * A mutable property reference to XdFieldWithColor.report. Get and set cast the receiver, and set
 * also casts the value, before reading or assigning the report link.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdIndependentCumulativeFlowReportSeriesReportProperty : MutablePropertyReference1Impl(XdFieldWithColor::class.java, "report", "getReport()Ljetbrains/youtrack/reports/impl/agile/cumulative/XdIndependentCumulativeFlowReport;", 0) {
  override fun get(receiver: Any) = (receiver as XdFieldWithColor).report
  override fun set(receiver: Any, value: Any?) {
    (receiver as XdFieldWithColor).report = value as XdIndependentCumulativeFlowReport
  }
}
