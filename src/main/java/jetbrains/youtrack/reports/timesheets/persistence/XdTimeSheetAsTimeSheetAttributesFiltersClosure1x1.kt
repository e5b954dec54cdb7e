package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.youtrack.reports.impl.time.WorkItemAttributesFilter
import jetbrains.youtrack.reports.impl.time.XdTimeReportAttributes
import jetbrains.youtrack.reports.impl.time.asWorkItemFilter

internal object XdTimeSheetAsTimeSheetAttributesFiltersClosure1x1 : (XdTimeReportAttributes) -> WorkItemAttributesFilter {
    override fun invoke(it: XdTimeReportAttributes): WorkItemAttributesFilter = it.asWorkItemFilter()
}
