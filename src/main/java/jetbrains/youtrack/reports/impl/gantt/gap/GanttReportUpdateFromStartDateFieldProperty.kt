/*
 * Mutable property reference to GanttReport.startDateField, the custom field used for start dates.
 * It reads and writes on a receiver cast to GanttReport.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.charisma.customfields.rest.CustomField

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromStartDateFieldProperty : MutablePropertyReference1Impl(GanttReport::class.java, "startDateField", "getStartDateField()Ljetbrains/charisma/customfields/rest/CustomField;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).startDateField
    }
    /**
     * Null is accepted and leaves the report with no start date field.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).startDateField = value as CustomField?
    }
}
