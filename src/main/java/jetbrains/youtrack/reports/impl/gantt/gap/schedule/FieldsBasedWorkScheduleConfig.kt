/*
 * Gantt report schedule setting whose start and due dates are read from two custom fields, kept as
 * directed links on the wrapped entity and copied over from an incoming entity by updateFrom.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.schedule

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.gantt.XdFieldsBasedWorkScheduleConfig

open class FieldsBasedWorkScheduleConfig : WorkScheduleConfig() {
    override val xdEntity: XdFieldsBasedWorkScheduleConfig by entityDelegate()

    var startDateField by directed<CustomField>()
    var dueDateField by directed<CustomField>()

    /**
     * Copies only the two field links; nothing else on the incoming entity is applied here.
     */
    override fun updateFrom(that: Entity) {
        applyLink(that, FieldsBasedWorkScheduleConfig::startDateField)
        applyLink(that, FieldsBasedWorkScheduleConfig::dueDateField)
    }
}
