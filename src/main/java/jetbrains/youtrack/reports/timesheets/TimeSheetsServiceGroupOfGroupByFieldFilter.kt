/*
 * Query condition that keeps project custom fields whose prototype is the time sheet's groupBy.
 * groupBy is read on each call.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

class TimeSheetsServiceGroupOfGroupByFieldFilter(
        val timeSheet: TimeSheet
) : (FilteringContext, XdProjectCustomField) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdProjectCustomField): XdSearchingNode {
        return filter.eq(it.prototype, timeSheet.groupBy)
    }
}
