/*
 * Base for grouping work items into time-sheet lines over a shared list of tick ranges, converting
 * each accumulated line to JSON afterwards.
 */
package jetbrains.youtrack.reports.timesheets

import java.util.TreeMap
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetLineJson
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlin.Pair

abstract class GroupConsumer(val ticks:List<Pair<Long,Long>>) {
    /**
     * The TreeMap keeps lines ordered by their string key, so iteration follows key order.
     */
    val lines: MutableMap<String,TempTimeSheetLine> = TreeMap()

    abstract fun consume(workItem:XdIssueWorkItem): TempTimeSheetLine
    abstract fun toLine(line:TempTimeSheetLine):TimeSheetLineJson
}
