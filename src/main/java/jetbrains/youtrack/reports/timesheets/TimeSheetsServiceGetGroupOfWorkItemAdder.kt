/*
 * Adds a work item only to the group whose name equals key, always passing true for the issue
 * view.
 */
package jetbrains.youtrack.reports.timesheets

class TimeSheetsServiceGetGroupOfWorkItemAdder(val key: String) : (TimeSheetTempGroup, WorkItemWrapper, Int) -> Unit {
    override fun invoke(group: TimeSheetTempGroup, wrapper: WorkItemWrapper, i: Int) {
        if (group.name == key) {
            group.addWorkItem(wrapper.workItem, true)
        }
    }
}
