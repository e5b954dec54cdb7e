/*
 * Wraps a report's columns with their total and value type name.
 */
package jetbrains.youtrack.reports.impl.distribution

data class ColumnsDataJson(
    var valueType: String = "int",
    val total: String = "0",
    var columns: List<ColumnJson> = emptyList()
)
