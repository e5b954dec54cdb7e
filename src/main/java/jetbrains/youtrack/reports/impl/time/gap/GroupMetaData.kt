/*
 * Wraps optional group metadata JSON as a read-only, always-accessible resource with the fixed id
 * group_meta. Each linked issue, user or work type is wrapped only when present, so a null meta
 * yields null links.
 */
package jetbrains.youtrack.reports.impl.time.gap

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.reports.impl.time.GroupMetaJson

open class GroupMetaData(private val meta: GroupMetaJson?) : DelegateProvider<GroupMetaData>() {

    override fun isAccessible() = true

    override val id = "group_meta"

    val linkedIssue: LinkedIssueMetaData? by readOnlyDelegate {
        meta?.linkedIssue?.let { LinkedIssueMetaData(it) }
    }

    val linkedUser: LinkedUserMetaData? by readOnlyDelegate {
        meta?.linkedUser?.let { LinkedUserMetaData(it) }
    }

    val linkedWorkType: LinkedWorkTypeMetaData? by readOnlyDelegate {
        meta?.linkedWorkType?.let { LinkedWorkTypeMetaData(it) }
    }
}
