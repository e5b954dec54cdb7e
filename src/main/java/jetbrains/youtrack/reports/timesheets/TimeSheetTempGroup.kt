/*
 * Accumulates one named report group by feeding each work item to a per-user consumer, and to a
 * per-issue consumer only when an issue view is wanted. Each item also adds to the group total and
 * removes its author from the caller's shared set of unused authors. toGroup turns both consumers'
 * lines into JSON.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.time.toJson
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetGroupJson
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

class TimeSheetTempGroup(val ticks: List<Pair<Long, Long>>, val name: String,
                         val meta: GroupMeta?,
                         val unusedAuthors: MutableSet<XdUser>) {
    internal val issuesConsumer = IssueGroupConsumer(ticks)
    internal val usersConsumer = UserGroupConsumer(ticks)

    var spentTime = 0

    fun addWorkItem(workItem: XdIssueWorkItem, hasIssueView: Boolean) {
        if (hasIssueView) {
            issuesConsumer.consume(workItem)
        }
        usersConsumer.consume(workItem)

        spentTime += workItem.duration
        unusedAuthors.remove(workItem.author)
    }

    fun toGroup(): TimeSheetGroupJson {
        val issueLines = issuesConsumer.lines.values.map { issuesConsumer.toLine(it) }
        val userLines = usersConsumer.lines.values.map { usersConsumer.toLine(it) }

        // Per-tick totals come only from user lines, because every item reaches the users
        // consumer; for example, user cells of 30 and 45 at one tick give 75.
        val lineSpentTime = ticks.mapIndexed { tickIndex: Int, pair: Pair<Long, Long> ->
            userLines.asSequence().map { it.cells[tickIndex] ?: 0 }.sum()
        }

        val json = meta?.toJson()
        return TimeSheetGroupJson(name, json, issueLines, userLines,
                lineSpentTime, spentTime)
    }
}
