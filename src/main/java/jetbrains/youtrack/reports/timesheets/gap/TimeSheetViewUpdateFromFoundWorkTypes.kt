/*
 * Maps each work type of a TimeSheetView to a WorkItemType through find, keeping order; no work
 * types yield an empty list.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.timetracking.gaprest.WorkItemType

internal object TimeSheetViewUpdateFromFoundWorkTypes : Function1<TimeSheetView, Collection<WorkItemType>> {
    override fun invoke(it: TimeSheetView) =
            it.workTypes.map { workType ->
                workType.find<WorkItemType>()
            }
}
