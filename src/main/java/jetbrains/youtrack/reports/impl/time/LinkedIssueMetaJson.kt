/*
 * Holds an issue's readable id and summary as a data record.
 */
package jetbrains.youtrack.reports.impl.time

data class LinkedIssueMetaJson(
    val idReadable: String,
    val summary: String
)
