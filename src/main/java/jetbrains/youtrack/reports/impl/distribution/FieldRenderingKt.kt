/*
 * Writes column data to an export: an issue summary, or a value typed by name.
 */
@file:JvmName("FieldRenderingKt")

package jetbrains.youtrack.reports.impl.distribution

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById

internal fun DataExportWriter.writeSummary(column: ColumnJson) {
    // Writes an empty value if there is no issue id, no issue is found, READ access fails, or the
    // summary is null.
    column.issueId?.let { tryFindById(XdIssue, it) }?.takeIf { isAccessible(it, Operation.READ) }?.summary?.let { writeString(it) }
        ?: writeEmptyValue()
}

internal fun DataExportWriter.writeValueType(valueType: String, value: String) {
    // Unknown types are written as strings, and "int" throws on a value such as "2.5".
    when (valueType) {
        "int" -> writeInteger(value.toInt())
        "float" -> writeFloat(value.toDouble())
        else -> writeString(value)
    }
}
