/*
 * Maps a column to a sort key: size or naturalSortIndex chosen by the order, negated for all but
 * the two ascending orders.
 */
@file:JvmName("ColumnJsonKt")

package jetbrains.youtrack.reports.impl.distribution

internal fun ColumnJson.sortingValue(sortOrder: XdIssueReportSortOrder): Double {
    val ascOrDescMultiplier = if (when (sortOrder) {
            XdIssueReportSortOrder.COUNT_INDEX_ASC,
            XdIssueReportSortOrder.DISPLAY_NAME_ASC -> true
            else -> false
        }) 1 else -1
    // Example: size "12" under COUNT_INDEX_DESC gives -12.0.
    return (if (when (sortOrder) {
            XdIssueReportSortOrder.COUNT_INDEX_ASC,
            XdIssueReportSortOrder.COUNT_INDEX_DESC -> true
            else -> false
        }) this.size.toDouble() else this.naturalSortIndex.toDouble()) * ascOrDescMultiplier
}
