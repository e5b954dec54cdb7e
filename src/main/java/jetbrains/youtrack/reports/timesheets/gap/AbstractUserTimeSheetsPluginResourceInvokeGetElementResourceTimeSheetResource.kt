/*
 * REST sub-resource for one time sheet. The "data" path returns a TimeSheetDataResource limited by
 * the request's $top. All other paths go to the delegate-based lookup.
 */
package jetbrains.youtrack.reports.timesheets.gap

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.filters.getGapRequest

class AbstractUserTimeSheetsPluginResourceInvokeGetElementResourceTimeSheetResource internal constructor(
    private val element: TimeSheetView,
    private val invocation: AbstractUserTimeSheetsPluginResourceInvokeTimeSheetsResource,
    private val resource: AbstractUserTimeSheetsPluginResource<*>
) : RootSequenceElementResource<TimeSheetView>(element, invocation), DelegateBasedSubResourceGetter<TimeSheetView> {

    override fun doGetSubResource(path: String): Any {
        if (path == DATA_PATH) {
            val timeSheet = element.xdEntity
            // With no $top, the collection's default is used. A non-numeric value makes toInt
            // throw NumberFormatException.
            val top = getGapRequest()?.getParameter("\$top")?.toInt() ?: invocation.defaultTopValue
            // 10_000 itself passes, while 10_001 is rejected with a 400.
            if (top > 10_000) {
                throw BadRequestException("\$top parameter exceeded maximum value of 10_000")
            }
            return TimeSheetDataResource(timeSheet, top, resource.timeSheetsService)
        }
        return super<DelegateBasedSubResourceGetter>.doGetSubResource(path)
    }

    companion object {
        const val DATA_PATH = "data"
    }

}
