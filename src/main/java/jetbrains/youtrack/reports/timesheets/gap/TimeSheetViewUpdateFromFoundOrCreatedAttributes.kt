/*
 * Maps each attribute of a TimeSheetView to a TimeReportAttribute through findOrCreate, keeping
 * order; an empty collection yields an empty list.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.gaprest.db.util.findOrCreate
import jetbrains.youtrack.reports.impl.time.gap.TimeReportAttribute

internal object TimeSheetViewUpdateFromFoundOrCreatedAttributes : Function1<TimeSheetView, Collection<TimeReportAttribute>> {
    override fun invoke(it: TimeSheetView) =
            it.attributes.map {
                it.findOrCreate<TimeReportAttribute>()
            }
}
