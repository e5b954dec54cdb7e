/*
 * Groups work items into one time-sheet line per issue and converts each line to JSON with the
 * issue's spent time and estimate.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetLineJson
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.estimateInMinutes
import jetbrains.youtrack.timetracking.persistence.spentTimeInMinutes
import kotlin.Pair

class IssueGroupConsumer(ticks:List<Pair<Long,Long>>):GroupConsumer(ticks) {
    override fun consume(workItem:XdIssueWorkItem): TempTimeSheetLine {

        // Lines are keyed by the issue's xdId, so every work item of the same issue accumulates
        // into a single line.
        val line = lines.getOrPut(workItem.issue.xdId) {
            TempTimeSheetLine(ticks,workItem.issue)
        }

        line.addWorkItem(workItem)
        return line

    }

    /**
     * The issue is dereferenced with !!, so only lines created by consume, which always carry an
     * issue, can be passed here. Each cell is summed per tick, and a null cell stays null.
     */
    override fun toLine(line: TempTimeSheetLine): TimeSheetLineJson {
        return TimeSheetLineJson(
            line.issue!!.xdId,
            line.issue!!.idReadable,

            presentation = line.issue!!.summary!!,
            spentTime = line.spentTime,
            totalSpentTime = line.issue!!.spentTimeInMinutes ?: 0,
            estimation = line.issue!!.estimateInMinutes ?: 0,
            cells = line.cells.map { it?.sumOf { it.duration } }

        )
    }
}
