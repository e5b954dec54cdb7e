/*
 * Turns timesheet group metadata into plain data classes for JSON output. The key is copied as is,
 * and each linked part is mapped only when present, otherwise left null. User fields go through
 * the Ring lookup and anonymization.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.reports.timesheets.GroupMeta

data class GroupMetaJson(val key: String,
                         val linkedIssue: LinkedIssueMetaJson?,
                         val linkedUser: LinkedUserMetaJson?,
                         val linkedWorkType: LinkedWorkTypeMetaJson?,
                         val linkedWorkItemAttribute: LinkedWorkItemAttributeMetaJson?)

data class LinkedWorkTypeMetaJson(val id: String, val name: String)

data class LinkedWorkItemAttributeMetaJson(val id: String, val name: String)

/**
 * A linked issue must carry a summary, since a null summary makes the !! throw.
 */
fun GroupMeta.toJson(): GroupMetaJson =
    GroupMetaJson(
        key,
        linkedIssue?.let { LinkedIssueMetaJson(it.issue.idReadable, it.issue.summary!!) },
        linkedUser?.let {
            // Uses the Ring user id when one exists and falls back to the user's xdId; the name
            // and avatar may be replaced by anonymized values.
            LinkedUserMetaJson(
                ringId = ringDataStore.getUserRingId(it.user) ?: it.user.xdId,
                visibleName = userAnonymizationService.getFullNameOrAnonymize(it.user),
                postfix = it.postfix,
                avatarUrl = userAnonymizationService.getAvatarUrlOrAnonymize(it.user),
            )
        },
        linkedWorkType?.let {
            LinkedWorkTypeMetaJson(
                id = it.workType.xdId,
                name = it.workType.name,
            )
        },
        linkWorkAttributeGroup?.let {
            LinkedWorkItemAttributeMetaJson(
                id = it.workAttribute.xdId,
                name = it.workAttribute.name,
            )
        },
    )
