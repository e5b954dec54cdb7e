/*
 * Records one logged work entry with issue, author and timing details; LoggedWorkGroup adds its
 * duration to the group total.
 */
package jetbrains.youtrack.reports.impl.time

data class LoggedWorkItem(
    var workItemId: String,
    var description: String?,
    var duration: Int,
    var totalSpentTime: Int?,
    var estimation: Int,
    var issueId: String,
    var issueSummary: String?,
    var authorLogin: String,
    var authorName: String,
    var authorId: String,
    var avatarUrl: String,
    var type: String?,
    var date: String
)
