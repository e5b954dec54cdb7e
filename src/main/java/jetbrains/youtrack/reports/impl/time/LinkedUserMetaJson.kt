/*
 * Holds a user's ringId, visible name, optional postfix and avatar URL.
 */
package jetbrains.youtrack.reports.impl.time

data class LinkedUserMetaJson(
    val ringId: String,
    val visibleName: String,
    val postfix: String?,
    val avatarUrl: String
)
