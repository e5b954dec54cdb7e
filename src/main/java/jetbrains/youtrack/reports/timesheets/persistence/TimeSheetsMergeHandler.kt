/*
 * Keeps timesheet author and author-group lists in step when users or groups are merged or
 * deleted. A merge swaps the old entry for its target in every timesheet that names it. A deletion
 * only removes the entry and adds no successor.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Component

@Component
class TimeSheetsMergeHandler : UserMergeHandler, UserGroupMergeHandler {
    override fun userMerged(from: XdUser, into: XdUser) {
        // Each timesheet whose authors include from loses from and gains into.
        XdTimeSheet.filter { it.authors.contains(from) }.asSequence().forEach {
            it.authors.remove(from)
            it.authors.add(into)
        }
    }

    /**
     * The successor is not added, so a sheet may be left with no authors.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        XdTimeSheet.filter { it.authors.contains(deleted) }.asSequence().forEach {
            it.authors.remove(deleted)
        }
    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        // True as soon as one timesheet lists the group among its author groups; user authors are
        // not checked.
        return XdTimeSheet.filter { it.authorGroups.contains(group) }.isNotEmpty
    }

    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        XdTimeSheet.filter { it.authorGroups.contains(from) }.asSequence().forEach {
            it.authorGroups.remove(from)
            it.authorGroups.add(to)
        }
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        XdTimeSheet.filter { it.authorGroups.contains(deleted) }.asSequence().forEach {
            it.authorGroups.remove(deleted)
        }
    }

    override val priority: Int
        get() = 10000
}
