/*
 * Holds an issue id, its string values and optional per-period integers; the list and each of its
 * entries may be null.
 */
package jetbrains.youtrack.reports.impl.time

data class IssueMeta(
    val id: String,
    val values: List<String>,
    val periodValues: List<Int?>? = null
)
