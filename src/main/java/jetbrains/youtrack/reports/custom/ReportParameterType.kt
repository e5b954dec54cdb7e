/*
 * The value kinds a report parameter can take: text, integer or floating-point.
 */
package jetbrains.youtrack.reports.custom

enum class ReportParameterType {
    STRING,
    INTEGER,
    FLOAT
}
