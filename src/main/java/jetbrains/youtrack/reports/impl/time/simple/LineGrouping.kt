/*
 * Builds the lines of a time report group: a grouping strategy maps each logged work item to a
 * string key, and items with the same key go into one line view, created when its first item is
 * seen. While the lines fill, duration per work type is summed into the group view. Lines are then
 * sorted by the strategy's comparator, if it has one.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.reports.impl.time.IssueMeta
import jetbrains.youtrack.reports.impl.time.LoggedWorkGroup
import jetbrains.youtrack.reports.impl.time.LoggedWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

/**
 * Each implementation supplies the key, the line factory and, optionally, the ordering.
 */
interface LineGrouping {
    val id: String

    fun newLine(groupName: String, item: LoggedWorkItem, issueMeta: IssueMeta?): TimeReportLineView

    fun keyOf(item: LoggedWorkItem): String

    val hasLineEstimation: Boolean
        get() = true

    val comparator: java.util.Comparator<TimeReportLineView>?
        get() = null

    fun LoggedWorkGroup.splitInto(groupView: TimeReportGroupView,
                  issues: Map<String, IssueMeta>, workAuthors: Sequence<XdUser>): TimeReportGroupView {
        val lines = HashMap<Any, TimeReportLineView>()
        for (it in loggedWork.addEmptyWorkItemsIfRequired(workAuthors)) {
            val key = this@LineGrouping.keyOf(it)
            // Keys "A", "A", "B" yield two lines, with both "A" items in the first; a line whose
            // name stays null after newLine takes the key as its name.
            val line = lines.getOrPut(key) { this@LineGrouping.newLine(groupView.name, it, issues[it.issueId]).apply { if (name == null) name = key } }
            line.add(it, this@LineGrouping)
            // Untyped items share the empty type, so untyped durations of 30 and 45 add up to 75
            // under it.
            val workType = it.type ?: XdWorkItemType.emptyValue
            val typeDuration = groupView.typeDurations.getOrDefault(workType, 0)
            groupView.typeDurations.put(workType, typeDuration + it.duration)
        }
        val resultLines = lines.values
        // The local copy allows a smart cast to non-null, which the property getter itself would
        // not allow.
        val c = comparator;
        if (c != null) {
            groupView.lines = resultLines.sortedWith(c)
        } else {
            // Without a grouping comparator, lines are ordered by description
            groupView.lines = resultLines.sortedBy { it.description }.toList()
        }
        return groupView;
    }

    // Default: the work items are returned unchanged
    fun List<LoggedWorkItem>.addEmptyWorkItemsIfRequired(workAuthors: Sequence<XdUser>): List<LoggedWorkItem> {
        return this
    }
}

// The author's id (Hub id, or entity id for users without one) when the logged-in user may read that user, else null
fun LoggedWorkItem.getAuthorIdIfAccessible(): String? =
    authorId.takeIf { id -> (hubUuidResolver.resolveUser(id) ?: XdUser.tryFindById(id))?.isAccessible(Operation.READ, loggedInUser) == true }
