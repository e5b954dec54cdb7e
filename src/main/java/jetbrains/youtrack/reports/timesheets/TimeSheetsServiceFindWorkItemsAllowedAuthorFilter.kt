/*
 * Work-item filter that keeps items whose author is in allowedUsers. Each author's answer is
 * remembered in the matched or missed set, so the query runs once per author.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains

class TimeSheetsServiceFindWorkItemsAllowedAuthorFilter(val matched: MutableSet<EntityId>,
                                            val missed: MutableSet<EntityId>,
                                            val allowedUsers: XdQuery<XdUser>) : (XdIssueWorkItem) -> Boolean {

    override fun invoke(item: XdIssueWorkItem): Boolean {
        val author = item.author
        // Both sets are keyed by the author's entity id. The caller owns them, so they can be
        // shared across calls.
        return if (matched.contains(author.entityId)) {
            true
        } else if (missed.contains(author.entityId)) {
            false
        } else {
            // remember the answer in the matching cache
            (allowedUsers.contains(author)).apply {
                (if (this) matched else null).let { set ->
                    (set ?: missed).add(author.entityId)
                }
            }
        }
    }
}
