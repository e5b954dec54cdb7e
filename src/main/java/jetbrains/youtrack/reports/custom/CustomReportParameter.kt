/*
 * Describes one input a custom report accepts; multi is false unless given.
 */
package jetbrains.youtrack.reports.custom

class CustomReportParameter(
        val key: String,
        val name: String,
        val type: ReportParameterType,
        val description: String?,
        val multi: Boolean = false
)
