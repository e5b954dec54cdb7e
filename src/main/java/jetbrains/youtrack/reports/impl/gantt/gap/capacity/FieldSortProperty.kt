/*
 * Sort property that orders by a filter field, ascending or descending; updateFrom merges the
 * direction and field of an incoming entity into this one.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.keyword.FilterFieldLink
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.reports.impl.gantt.XdFieldSort
import jetbrains.charisma.keyword.FilterField

open class FieldSortProperty: SortProperty() {
    override val xdEntity: XdFieldSort by entityDelegate()

    var desc: Boolean by boolean()
    var field: FilterField by delegate {
        FilterFieldLink("predefinedFieldPresentation", "customFieldPrototype", "board")
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // Copies desc from that through the resource apply helper.
        this.apply(that, FieldSortProperty::desc)

        // The field is copied only when the source is a FieldSortProperty that provides it, and
        // the stored value is the result of find() rather than the sent object.
        if (that is FieldSortProperty && that provides FieldSortProperty::field) {
            field = that.field.find()
        }
    }
}
