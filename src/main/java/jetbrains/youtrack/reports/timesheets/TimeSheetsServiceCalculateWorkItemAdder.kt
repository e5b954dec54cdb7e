/*
 * Adds each work item to its group and adds its duration to the shared running total. It also
 * reports progress from 30 towards 100.
 */
package jetbrains.youtrack.reports.timesheets

import java.util.concurrent.atomic.AtomicReference

class TimeSheetsServiceCalculateWorkItemAdder(
        val hasIssueView: Boolean,
        val totalSpentTime: AtomicReference<Int?>,
        val onProgress: (Int) -> Unit,
        val workItemsSize : Int
) : (TimeSheetTempGroup, WorkItemWrapper, Int) -> Unit {
    override fun invoke(group: TimeSheetTempGroup, wrapper: WorkItemWrapper, index: Int) {
        group.addWorkItem(wrapper.workItem, hasIssueView)

        totalSpentTime.set((totalSpentTime.get() ?: 0) + wrapper.workItem.duration)

        // Index 5 of 10 items gives 30 + 70*5/10 = 65.
        onProgress(30 + (70 * index / workItemsSize))
    }
}
