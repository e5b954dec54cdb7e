/*
 * Query condition that keeps time sheets of the given type. It is added on top of the owner filter
 * when the request names a type.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheetType
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal class AbstractUserTimeSheetsPluginResourceInvokeGetAllSheetsOfType(private val type: XdTimeSheetType) : (FilteringContext, XdTimeSheet) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, it: XdTimeSheet): XdSearchingNode {
        return with(filter) { it.type eq type }
    }
}
