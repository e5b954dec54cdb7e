package jetbrains.youtrack.reports.export

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response

import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.impl.XdReport

abstract class YoutrackReportRenderingSettings(type: String, private val typeDisplayNameLocalizationId: String) {
    val type: String = XdReport.toShortType(type)
    abstract fun getExportDataSource(report: XdReport<*>): ExportDataSource

    fun exportNotReady(): Nothing {
        throw ClientErrorException(Response.Status.CONFLICT)
    }
}
