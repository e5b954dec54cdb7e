/*
 * Exports an ExportDataSource as a UTF-8 CSV attachment, either straight into a servlet response
 * or as a JAX-RS streaming entity. Both paths lead into the stream-based export, which drives the
 * source through its hooks against a CsvWriter.
 */
package jetbrains.youtrack.reports.export

import java.io.OutputStream

import javax.servlet.http.HttpServletResponse
import javax.ws.rs.core.Response
import javax.ws.rs.core.StreamingOutput

import jetbrains.youtrack.api.reports.DataExporter
import jetbrains.youtrack.api.reports.ExportDataSource

import org.springframework.stereotype.Service

@Service
class CsvDataExporter : DataExporter, HttpDataExportTrait {
    companion object {
        const val MIME = "text/csv"
    }

    override val id: String = "csv"
    override val localizedName: String = "Export to CSV"
    override val mimeType: String
        get() = MIME

    /**
     * Calls beforeStart, writeHeader, then nextRow and writeDataRow for each row, then beforeEnd.
     * The row separator comes before each data row, so no CRLF follows the last row unless
     * beforeEnd writes one.
     */
    fun export(source: ExportDataSource, stream: OutputStream) {
        stream.use {
            CsvWriter(it).use { context ->
                source.beforeStart(context)

                source.writeHeader(context)
                while (source.hasNextDataRow(context)) {
                    context.nextRow()
                    source.writeDataRow(context)
                }

                source.beforeEnd(context)
            }
        }
    }

    override fun export(source: ExportDataSource, response: HttpServletResponse) {
        export(source, response
                .noCache()
                .withUtf8()
                .withMime(mimeType)
                .withAttachment("${source.fileName}.csv").outputStream)
    }

    /**
     * The body is written only when the container serializes the entity, after this method has
     * returned.
     */
    override fun export(source: ExportDataSource, response: Response.ResponseBuilder): Response =
            response
                    .noCache()
                    .withMime(mimeType)
                    .withAttachment("${source.fileName}.csv")
                    .entity(StreamingOutput { export(source, it) })
                    .build()
}
