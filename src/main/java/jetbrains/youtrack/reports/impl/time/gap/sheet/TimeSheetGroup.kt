/*
 * Presents a TimeSheetGroupJson as a read-only entity, reading every property through the group
 * getter on each access. isIssueView chooses which line lists are filled: true gives only issue
 * lines, false only user lines, and null gives both.
 */
package jetbrains.youtrack.reports.impl.time.gap.sheet

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.time.gap.GroupMetaData
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetGroupJson

class TimeSheetGroup(private val _group: TimeSheetGroupJson? = null, private val isIssueView: Boolean? = null) : Entity() {
    /**
     * id reads the same value as name.
     */
    override val id by ::name
    val name: String get() = group.name
    val meta: GroupMetaData get() = GroupMetaData(group.meta)

    val issueLines: List<TimeSheetLine>
        get() = if (isIssueView == true || isIssueView == null) {
            // Issue lines are built with isUser false, so their entityId is never hidden.
            group.issueLines.map { TimeSheetLine(this, it, false) }
        } else emptyList()

    val userLines: List<TimeSheetLine>
        get() = if (isIssueView == false || isIssueView == null) {
            group.userLines.map { TimeSheetLine(this, it, true) }
        } else emptyList()

    /**
     * Each per-line value is converted with toInt before being presented.
     */
    val lineSpentTime: List<ValuePresentation> get() = group.lineSpentTime.map { it.toInt().toValuePresentation() }
    val spentTime: ValuePresentation get() = group.spentTime.toValuePresentation()

    override fun isAccessible(): Boolean = true

    /**
     * A group built with the default null json throws IllegalArgumentException on any property
     * read.
     */
    private val group: TimeSheetGroupJson
        get() = _group ?: throw IllegalArgumentException("Not initialised group in time sheet report")
}
