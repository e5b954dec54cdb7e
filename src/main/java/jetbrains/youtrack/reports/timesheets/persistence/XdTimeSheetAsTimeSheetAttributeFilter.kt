/*
 * Function object that turns XdTimeReportAttributes into a WorkItemAttributesFilter by delegating
 * to asWorkItemFilter, so the conversion can be passed wherever a function value is expected.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.youtrack.reports.impl.time.WorkItemAttributesFilter
import jetbrains.youtrack.reports.impl.time.XdTimeReportAttributes
import jetbrains.youtrack.reports.impl.time.asWorkItemFilter

internal object XdTimeSheetAsTimeSheetAttributeFilter : (XdTimeReportAttributes) -> WorkItemAttributesFilter {
    override fun invoke(it: XdTimeReportAttributes): WorkItemAttributesFilter = it.asWorkItemFilter()
}
