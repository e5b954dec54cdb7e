/*
 * Mutable property reference to GanttReport.spentTimeTimeUnit, reading and writing the unit on a
 * receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.timetracking.gaprest.TimeUnit

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromSpentTimeTimeUnitProperty : MutablePropertyReference1Impl(GanttReport::class.java, "spentTimeTimeUnit", "getSpentTimeTimeUnit()Ljetbrains/youtrack/timetracking/gaprest/TimeUnit;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).spentTimeTimeUnit
    }
    /**
     * The cast accepts null, which clears the unit; any value other than a TimeUnit throws.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).spentTimeTimeUnit = value as TimeUnit?
    }
}
