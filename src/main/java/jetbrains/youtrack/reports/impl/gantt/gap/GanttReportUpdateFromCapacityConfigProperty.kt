/*
 * Mutable property reference to GanttReport.capacityConfig, so the capacity config can be read and
 * written as a KMutableProperty1 on a receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.reports.impl.gantt.gap.capacity.CapacityConfig

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromCapacityConfigProperty : MutablePropertyReference1Impl(GanttReport::class.java, "capacityConfig", "getCapacityConfig()Ljetbrains/youtrack/reports/impl/gantt/gap/capacity/CapacityConfig;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).capacityConfig
    }
    /**
     * Null is accepted and clears the report's capacity config.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).capacityConfig = value as CapacityConfig?
    }
}
