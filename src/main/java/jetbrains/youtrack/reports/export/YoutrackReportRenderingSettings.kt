package jetbrains.youtrack.reports.export

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response


// The export half of the renderers' base; the menu half and the type are in AbstractYoutrackReportRenderingSettings
abstract class YoutrackReportRenderingSettings(type: String, typeDisplayNameLocalizationId: String) :
        AbstractYoutrackReportRenderingSettings(type, typeDisplayNameLocalizationId) {

    /**
     * Signals that the export is not ready by failing the request with HTTP 409 Conflict.
     */
    fun exportNotReady(): Nothing {
        throw ClientErrorException(Response.Status.CONFLICT)
    }
}
