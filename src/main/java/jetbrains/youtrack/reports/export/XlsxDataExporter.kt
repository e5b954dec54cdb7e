/*
 * Offers spreadsheet export as a Spring service. Both HTTP overloads set no-cache, the MIME type
 * and an attachment name made of the source's file name plus ".xlsx", then pass a body stream to
 * the stream-based export. That method drives the source through one writer in a fixed order:
 * beforeStart, writeHeader, a row advance before each data row, and beforeEnd.
 */
package jetbrains.youtrack.reports.export

import jetbrains.youtrack.api.reports.DataExporter
import jetbrains.youtrack.api.reports.ExportDataSource
import mu.KLogging
import org.springframework.stereotype.Service
import java.io.OutputStream
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.core.Response
import javax.ws.rs.core.StreamingOutput

@Service
class XlsxDataExporter : DataExporter, HttpDataExportTrait {
    companion object : KLogging() {
        const val MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    }

    override val id = "xlsx"
    override val localizedName = "Export to MS Excel"
    override val mimeType = MIME

    fun export(source: ExportDataSource, stream: OutputStream) {
        // The writer closes first, and closing it is when the workbook is written; the stream
        // closes after that.
        stream.use {
            try {
                XlsxWriter(it, source.fileName).use { xlsWriter ->
                    source.beforeStart(xlsWriter)
                    source.writeHeader(xlsWriter)

                    while (source.hasNextDataRow(xlsWriter)) {
                        // Advancing before each data row keeps the header on the writer's first
                        // row and puts each data row on a new one.
                        xlsWriter.nextRow()
                        source.writeDataRow(xlsWriter)
                    }
                    source.beforeEnd(xlsWriter)
                }
            } catch (e: Throwable) {
                // The error is logged and then rethrown, so the caller still sees the failure.
                logger.error(e) { "can't export to Excel" }
                throw e
            }
        }
    }

    override fun export(source: ExportDataSource, response: HttpServletResponse) =
        export(source, response.noCache().withUtf8().withMime(mimeType).withAttachment(source.fileName + ".xlsx").outputStream)

    /**
     * The StreamingOutput runs export only when the response body is written, not when the
     * response is built.
     */
    override fun export(source: ExportDataSource, response: Response.ResponseBuilder) =
        response.noCache().withMime(mimeType).withAttachment(source.fileName + ".xlsx")
                .entity(StreamingOutput { export(source, it) })
                .build()
}
