/*
 * Holds a custom report's calculated result as one string.
 */
package jetbrains.youtrack.reports.custom

data class CustomReportDataJson(
        val data: String
)
