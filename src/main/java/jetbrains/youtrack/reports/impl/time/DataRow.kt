/*
 * Rows that can export themselves route each write by writer type: spreadsheet writers get styled
 * cells via excelWrite, and all others get simpleWrite.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter

interface DataRow : ExportSupport {
    fun write(context: DataExportWriter) {
        when (context) {
            is XlsxDataExportWriter -> excelWrite(context)
            else -> simpleWrite(context)
        }
    }

    fun excelWrite(context: XlsxDataExportWriter)
    fun simpleWrite(context: DataExportWriter)
}
