/*
 * Mutable property reference to GanttReport.aggregationLinkOutward, so the flag can be read and
 * written through a receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromAggregationLinkOutwardProperty : MutablePropertyReference1Impl(GanttReport::class.java, "aggregationLinkOutward", "getAggregationLinkOutward()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).aggregationLinkOutward
    }
    /**
     * The value must be a non-null Boolean, or the cast throws.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).aggregationLinkOutward = value as Boolean
    }
}
