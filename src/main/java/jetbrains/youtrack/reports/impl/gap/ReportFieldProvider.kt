/*
 * Base for report entities that carry a filter field. Subclasses decide how field is stored, and
 * updateFrom copies it across after the common update. The companion's link names are shared with
 * subclasses such as ReportAxis.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.reports.XdFieldProvider

abstract class ReportFieldProvider : DatabaseEntity() {
    override val xdEntity: XdFieldProvider by entityDelegate()

    abstract var field: FilterField

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The field is copied only when the incoming entity is a field provider that actually
        // provides field; otherwise the current value stays. The incoming field passes through
        // find() before it is assigned.
        if (that is ReportFieldProvider && that.provides(ReportFieldProvider::field)) {
            field = that.field.find()
        }
    }

    override fun isAccessible(): Boolean = true

    companion object {
        const val FIELD_PRESENTATION_PROP = "predefinedFieldPresentation"
        const val PROTO_LINK = "customFieldPrototype"
        const val BOARD_LINK = "board"
    }
}
