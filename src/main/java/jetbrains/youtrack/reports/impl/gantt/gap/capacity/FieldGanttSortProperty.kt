/*
 * Sort property that orders by one filter field, with a flag for descending order; updates copy
 * the flag first, then the field.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.FilterFieldLink
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.reports.impl.gantt.XdFieldSort

open class FieldGanttSortProperty : GanttSortProperty() {
    override val xdEntity: XdFieldSort by entityDelegate()
    var desc by boolean()
    var field: FilterField by delegate { FilterFieldLink("predefinedFieldPresentation", "customFieldPrototype", "board") }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        apply(that, FieldGanttSortProperty::desc)
        // The type check and provides test leave the current field alone when the incoming entity
        // omits it; find() swaps the incoming reference for the stored field.
        if (that is FieldGanttSortProperty && that.provides(FieldGanttSortProperty::field)) {
            field = that.field.find()
        }
    }
}
