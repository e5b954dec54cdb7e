/*
 * Groups work items into one cell per tick for a single timesheet row, which may be tied to an
 * issue or an author, and keeps a running total of their duration.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

class TempTimeSheetLine(val ticks: List<Pair<Long, Long>>,
                        val issue: XdIssue? = null,
                        val workAuthor: XdUser? = null) {
    /**
     * Each cell stays null until the first work item for that tick arrives.
     */
    val cells = arrayOfNulls<MutableList<XdIssueWorkItem>>(ticks.size)

    var spentTime = 0

    fun addWorkItem(workItem: XdIssueWorkItem) {
        val date = workItem.date
        // Both tick bounds are inclusive, so an item dated exactly at a tick's end still belongs
        // to that tick.
        val cellIndex = ticks.indexOfFirst {
            it.first <= date && date <= it.second
        }
        val cell = cells[cellIndex]
        if (cell == null) {
            cells[cellIndex] = arrayListOf(workItem)
        } else {
            cell.add(workItem)
        }
        spentTime += workItem.duration
    }
}
