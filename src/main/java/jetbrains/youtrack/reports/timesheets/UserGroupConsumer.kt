/*
 * Splits a time-sheet group into one line per work author, keyed by the author's xdId. A line is
 * created either on the author's first work item or as an empty line, and toLine converts it to
 * JSON with anonymized name and avatar.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetLineJson
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

class UserGroupConsumer(ticks: List<Pair<Long, Long>>) : GroupConsumer(ticks) {

    /**
     * Returns the existing line if there is one, so an author who already has work gets nothing
     * added.
     */
    fun consumeEmptyWork(user: XdUser): TempTimeSheetLine {
        return lines.getOrPut(user.xdId) { TempTimeSheetLine(ticks, workAuthor = user) }
    }

    override fun consume(workItem: XdIssueWorkItem): TempTimeSheetLine {
        return lines.getOrPut(workItem.author.xdId) {
            TempTimeSheetLine(ticks, workAuthor = workItem.author)
        }.apply { addWorkItem(workItem) }
    }

    override fun toLine(line: TempTimeSheetLine): TimeSheetLineJson {
        return TimeSheetLineJson(
                line.workAuthor!!.xdId,
                ringDataStore.getUserRingId(line.workAuthor!!) ?: line.workAuthor!!.xdId,
                userAnonymizationService.getAvatarUrlOrAnonymize(line.workAuthor!!),
                userAnonymizationService.getFullNameOrAnonymize(line.workAuthor!!),
                line.spentTime,
                cells = line.cells.map { it?.sumBy { it.duration } })
    }
}
