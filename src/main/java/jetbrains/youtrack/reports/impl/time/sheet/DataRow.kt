/*
 * Lets a row choose its export format: write sends XLSX writers to excelWrite and any other writer
 * to simpleWrite.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.reports.export.XlsxDataExportWriter

interface DataRow {

    fun write(context: DataExportWriter) {
        if(context is XlsxDataExportWriter) {
            excelWrite(context)
        } else {
            simpleWrite(context)
        }
    }

    fun excelWrite(context: XlsxDataExportWriter)

    fun simpleWrite(context: DataExportWriter)

}
