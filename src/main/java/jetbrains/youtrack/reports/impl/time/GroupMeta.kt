/*
 * Describes one grouping bucket of a time report. The key alone decides equality and hashing,
 * while a separate string decides sort order. Optional links point to the issue or user the bucket
 * stands for. The companion factories build both strings from a plain name, an issue or a user.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.ring.ringDataStore
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible

class GroupMeta(val key: String, private val stringComparator: String, val linkedIssue: IssueLinkedGroup?, val linkedUser: UserLinkedGroup?) : Comparable<GroupMeta> {
    companion object {
        val NO_GROUPING = GroupMeta.of("-")

        fun of(name: String): GroupMeta {
            return GroupMeta(name, name, null, null)
        }

        fun of(issue: XdIssue?): GroupMeta {
            // An issue the logged-in user cannot read is treated like a missing one, so both fall
            // into the single localized no-parent bucket.
            val securedIssue = if (issue != null && issue.isAccessible(Operation.READ, xdLoggedInUser)) issue else null
            return if (securedIssue != null) GroupMeta(securedIssue.idReadable, securedIssue.idReadable, IssueLinkedGroup(securedIssue), null) else GroupMeta.of(localizer.localizedMsg("TimeReports.no_parent_option"))
        }

        fun of(user: XdUser): GroupMeta {
            return GroupMeta.of(user, null)
        }

        fun of(user: XdUser, timestamp: Long?): GroupMeta {
            // The key uses the Ring id when there is one and the entity id otherwise, but sorting
            // uses the visible name. A timestamp splits one user into one bucket per date string.
            val ringId = ringDataStore.getUserRingId(user) ?: user.xdId
            val date = timestamp?.toDateString()
            val sorter = user.visibleName + (date ?: "")

            return GroupMeta(ringId + (date ?: ""), sorter, null, UserLinkedGroup(user, date))
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is GroupMeta && this.key == other.key
    }

    override fun hashCode(): Int {
        return this.key.hashCode()
    }

    override fun compareTo(other: GroupMeta): Int {
        return this.stringComparator.compareTo(other.stringComparator)
    }

}
