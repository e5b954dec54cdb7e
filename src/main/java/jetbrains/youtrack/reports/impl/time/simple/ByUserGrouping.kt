/*
 * Groups work items into one line per author id, showing the author's login, avatar and, where
 * accessible, id, with no line estimation. Authors passed in who have no logged items get a
 * zero-valued placeholder item appended, so they can still get a line.
 */
package jetbrains.youtrack.reports.impl.time.simple

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.time.IssueMeta
import jetbrains.youtrack.reports.impl.time.LoggedWorkItem

object ByUserGrouping : LineGrouping {
    override val id = "user"
    override val hasLineEstimation = false

    override fun newLine(
        groupName: String,
        item: LoggedWorkItem,
        issueMeta: IssueMeta?
    ) = TimeReportLineView(
        null,
        item.authorName,
        userVisibleName = item.authorName,
        userAvatarUrl = item.avatarUrl,
        userId = item.getAuthorIdIfAccessible(),
        groupName = groupName
    )

    override fun keyOf(item: LoggedWorkItem) = item.authorId

    // Adds an empty work item for every work author who has no logged work yet
    override fun List<LoggedWorkItem>.addEmptyWorkItemsIfRequired(workAuthors: Sequence<XdUser>): List<LoggedWorkItem> {
        val authorsWithLoggedWorkItems = map { it.authorId }.toSet()
        // A user counts as already present when their Ring id, or their xdId if they have no Ring
        // id, matches an existing item's author id.
        val authorsWithNoLoggedWork = workAuthors.filter { authorUser ->
            (ringDataStore.getUserRingId(authorUser) ?: authorUser.xdId) !in authorsWithLoggedWorkItems
        }
        return plus(authorsWithNoLoggedWork.map {
            val authorName = userAnonymizationService.getLoginOrAnonymize(it)
            val authorFullName = userAnonymizationService.getFullNameOrAnonymize(it)
            // Anonymized users are keyed by their xdId even when they have a Ring id.
            val authorId = if (userAnonymizationService.shouldAnonymize(it)) {
                it.xdId
            } else {
                ringDataStore.getUserRingId(it) ?: it.xdId
            }
            // Apart from the author login, full name, id and avatar computed above, every argument
            // is an empty string, zero or null.
            LoggedWorkItem(
                "",
                "",
                0,
                0,
                0,
                "",
                null,
                authorName,
                authorFullName,
                authorId,
                userAnonymizationService.getAvatarUrlOrAnonymize(it),
                null,
                ""
            )
        })
    }
}
