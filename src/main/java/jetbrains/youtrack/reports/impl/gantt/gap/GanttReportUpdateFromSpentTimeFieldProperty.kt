/*
 * Mutable property reference to GanttReport.spentTimeField, the custom field read for spent time.
 * It reads and writes on a receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.charisma.customfields.rest.CustomField

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromSpentTimeFieldProperty : MutablePropertyReference1Impl(GanttReport::class.java, "spentTimeField", "getSpentTimeField()Ljetbrains/charisma/customfields/rest/CustomField;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).spentTimeField
    }
    /**
     * Null is accepted and leaves the report with no spent-time field.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).spentTimeField = value as CustomField?
    }
}
