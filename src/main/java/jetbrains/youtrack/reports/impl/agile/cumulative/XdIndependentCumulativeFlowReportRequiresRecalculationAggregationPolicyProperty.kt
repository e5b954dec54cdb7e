/*
 * A mutable property reference to the aggregationPolicy of an XdIndependentCumulativeFlowReport.
 * Get casts the receiver and reads the property; set casts the receiver and the value, then writes
 * it.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.youtrack.reports.impl.XdAggregationPolicy

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdIndependentCumulativeFlowReportRequiresRecalculationAggregationPolicyProperty : MutablePropertyReference1Impl(XdIndependentCumulativeFlowReport::class.java, "aggregationPolicy", "getAggregationPolicy()Ljetbrains/youtrack/reports/impl/XdAggregationPolicy;", 0) {
  override fun get(receiver: Any) = (receiver as XdIndependentCumulativeFlowReport).aggregationPolicy
  /**
   * A null value, or one that is not an XdAggregationPolicy, fails the cast and throws instead of
   * being stored.
   */
  override fun set(receiver: Any, value: Any?) {
    (receiver as XdIndependentCumulativeFlowReport).aggregationPolicy = value as XdAggregationPolicy
  }
}
