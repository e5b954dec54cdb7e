/*
 * Mutable property reference to GanttReport.dependencyLinkOutward, reading and writing the flag on
 * a receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromDependencyLinkOutwardProperty : MutablePropertyReference1Impl(GanttReport::class.java, "dependencyLinkOutward", "getDependencyLinkOutward()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).dependencyLinkOutward
    }
    /**
     * Only a non-null Boolean is accepted; a null value makes the cast throw.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).dependencyLinkOutward = value as Boolean
    }
}
