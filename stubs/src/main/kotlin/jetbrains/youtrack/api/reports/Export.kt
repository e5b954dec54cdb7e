// Stand-in of the YouTrack host for the reports module: the export contracts that the module implements and calls.
package jetbrains.youtrack.api.reports

import jetbrains.youtrack.spring.runtime.ServiceLocator
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.core.Response

interface DataExportWriter {
    fun writeEmptyValue()
    fun writeString(data: String?)
    fun writeInteger(data: Int?)
    fun writeFloat(data: Double?)
    fun writeDate(data: Long?)
}

/** Rows of one export: a header, then data rows while there are any. */
interface ExportDataSource {
    val fileName: String
    fun beforeStart(context: DataExportWriter)
    fun writeHeader(context: DataExportWriter)
    fun hasNextDataRow(context: DataExportWriter): Boolean
    fun writeDataRow(context: DataExportWriter)
    fun beforeEnd(context: DataExportWriter)
}

interface DataExporter {
    val id: String
    val localizedName: String
    val mimeType: String
    fun export(source: ExportDataSource, response: HttpServletResponse)
    fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response
}

interface DataExporterFactory {
    fun getAll(): List<DataExporter>
    fun forMime(mimeType: String): DataExporter?
}

val dataExporterFactory: DataExporterFactory get() = ServiceLocator.getBean("dataExporterFactory") as DataExporterFactory
