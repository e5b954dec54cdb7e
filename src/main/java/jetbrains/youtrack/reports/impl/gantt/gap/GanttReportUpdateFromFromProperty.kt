/*
 * Mutable property reference to GanttReport.from, a Long.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromFromProperty : MutablePropertyReference1Impl(GanttReport::class.java, "from", "getFrom()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).from
    }
    /**
     * Accepts any Number: an Int 5 is stored as 5L, and a null value makes the cast throw.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).from = (value as Number).toLong()
    }
}
