/*
 * Describes one time-sheet group by an identity key, a separate sort string and an optional link
 * to an issue, user, work type or work attribute. The companion factories build groups from each
 * kind of source and fall back to a localized or empty-value name when the source is missing.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

class GroupMeta(val key:String,private val stringComparator:String,val linkedIssue:IssueLinkedGroup?,val linkedUser:UserLinkedGroup?,val linkedWorkType: WorkTypeGroup?,val linkWorkAttributeGroup: WorkAttributeGroup?): Comparable<GroupMeta> {
    /**
     * Equality and hash use only key, so two metas with equal keys but different links or sort
     * strings count as the same group.
     */
    override fun equals(other: Any?): Boolean {
        return key == (other as? GroupMeta)?.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }


    /**
     * Sorts by the display string first and breaks ties on key, so two users who share a visible
     * name but have different ring IDs still get a stable, distinct order.
     */
    override fun compareTo(other: GroupMeta): Int {
        val res = stringComparator.compareTo(other.stringComparator)
        if (res == 0) {
            return key.compareTo(other.key)
        }

        return res
    }

    companion object  {
        /**
         * Shared catch-all group used when no grouping applies; its key and sort string are both
         * "-".
         */
        val NO_GROUPING = of("-")

        fun of(user:XdUser) = of(user,null)

        fun of(name: String): GroupMeta {
            return GroupMeta(name,name,null, null,null,null)
        }

        /**
         * A null issue and one the logged-in user cannot read both fall into the same localized
         * "no parent" group, so hidden issue IDs are never exposed.
         */
        fun of(issue:XdIssue?):GroupMeta {
            if (issue!=null && issue.isAccessible(Operation.READ, loggedInUser)) {
                return GroupMeta(issue.idReadable,issue.idReadable, IssueLinkedGroup(issue),null,null,null)
            }
            return of(localizer.localizedMsg("TimeReports.no_parent_option"))
        }


        fun of( workType: XdWorkItemType?): GroupMeta {
            val name = workType?.name?: XdWorkItemType.emptyValue
            return GroupMeta(name,name,null,null, workType?.let {
                WorkTypeGroup(it)
            },null)
        }

        fun of(workAttribute: XdWorkItemAttributeValue?): GroupMeta {
            val name = workAttribute?.name ?: localizer.localizedMsg("TimeTracking.work_item_no_work_attribute")
            return GroupMeta(name,name,null,null,null, workAttribute?.let { WorkAttributeGroup(it) })
        }

        /**
         * The key prefers the ring ID, so users with the same visible name stay separate, while
         * sorting uses the visible name. A timestamp appends its date string to both, giving one
         * group per user per day. The user link is set only when a ring ID exists.
         */
        fun of(user: XdUser, timestamp: Long?): GroupMeta {
            val ringId = ringDataStore.getUserRingId(user)
            val date = timestamp?.toDateString()
            val sortedKey = user.visibleName + (date ?: "")
            val key = (ringId ?: user.visibleName) + (date ?: "")
            val link = UserLinkedGroup(user, date)
            return GroupMeta(key, sortedKey, null, if (ringId != null) link else null, null, null)
        }
    }

}
