/*
 * Looks up report exporters among the DataExporter beans that Spring injects into exporters.
 */
package jetbrains.youtrack.reports.export

import jetbrains.youtrack.api.reports.DataExporter
import jetbrains.youtrack.api.reports.DataExporterFactory

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("dataExporterFactory")
class DataExporterFactoryImpl : DataExporterFactory {
    @Autowired
    var exporters: List<DataExporter> = emptyList()

    override fun getAll(): List<DataExporter> = exporters

    /**
     * If several exporters share a MIME type, the first one in the injected list wins; if none
     * matches, the result is null.
     */
    override fun forMime(mimeType: String): DataExporter? = exporters.firstOrNull {
        it.mimeType == mimeType
    }
}
