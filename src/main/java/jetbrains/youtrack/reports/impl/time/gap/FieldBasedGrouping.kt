/*
 * Groups a time report by a filter field, and that field's id is the grouping id. The field is
 * stored through a link over the report's group-by presentation, group-by and work-item attribute
 * columns, and updates copy it only when supplied.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.FilterFieldLink
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.reports.impl.time.XdAbstractTimeReport
import kotlinx.dnq.util.getDBName

open class FieldBasedGrouping : TimeReportsGrouping() {

    override val id: String
        get() = this.field.id!!

    var field: FilterField by delegate {
        FilterFieldLink(
                XdAbstractTimeReport<*>::groupByPresentation.getDBName(),
                XdAbstractTimeReport<*>::groupBy.getDBName(),
                workItemAttributeDBName = XdAbstractTimeReport<*>::groupByWorkAttribute.getDBName()
        )
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        that as FieldBasedGrouping
        // A field that the incoming entity does not provide leaves the current one unchanged.
        if (that.provides(FieldBasedGrouping::field)) field = that.field.find()
    }
}
