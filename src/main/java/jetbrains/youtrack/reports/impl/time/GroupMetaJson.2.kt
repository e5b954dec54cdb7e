package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.reports.timesheets.GroupMeta

fun GroupMeta.toJson(): GroupMetaJson =
    GroupMetaJson(
        key,
        linkedIssue?.let { LinkedIssueMetaJson(it.issue.idReadable, it.issue.summary!!) },
        linkedUser?.let {
            LinkedUserMetaJson(
                userId = ringDataStore.getUserRingId(it.user) ?: it.user.xdId,
                fullName = userAnonymizationService.getFullNameOrAnonymize(it.user),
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
