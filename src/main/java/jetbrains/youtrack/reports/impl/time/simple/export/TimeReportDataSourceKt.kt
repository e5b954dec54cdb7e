/*
 * Small helpers that compute remaining time and pick a display label for a report group.
 */
@file:JvmName("TimeReportDataSourceKt")

package jetbrains.youtrack.reports.impl.time.simple.export

import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView

/**
 * Clamps at zero, so an estimation of 8 with 10 spent gives 0 rather than -2.
 */
internal fun remainingTime(estimation: Int, totalSpentTime: Int): Int {
    return maxOf(estimation - totalSpentTime, 0)
}

internal val TimeReportGroupView.displayName: String
    get() = this.displayName(false)

/**
 * Tries the linked issue first, then the linked user, then the group name. With a null user
 * postfix, the label keeps a trailing space.
 */
internal fun TimeReportGroupView.displayName(full: Boolean = true): String {
    return ((meta.linkedIssue?.let { issue ->
        if (full) "${issue.idReadable} ${issue.summary}" else issue.summary
    }) ?: meta.linkedUser?.let { user ->
        "${user.visibleName} ${user.postfix ?: ""}"
    } ?: name)
}

internal val TimeReportGroupView.idReadable: String?
    get() = meta.linkedIssue?.idReadable
