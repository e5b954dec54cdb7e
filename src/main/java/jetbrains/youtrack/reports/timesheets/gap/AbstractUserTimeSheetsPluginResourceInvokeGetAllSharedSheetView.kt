/*
 * Wraps a shared time sheet entity as a TimeSheetView through XodusDatabase, the same way as own
 * sheets.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet

internal object AbstractUserTimeSheetsPluginResourceInvokeGetAllSharedSheetView : (XdTimeSheet) -> TimeSheetView {
    override fun invoke(it: XdTimeSheet): TimeSheetView {
        return XodusDatabase.wrap(TimeSheetView::class.java, it.entity)
    }
}
