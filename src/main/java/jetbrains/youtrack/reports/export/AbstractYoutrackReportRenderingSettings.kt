/*
 * Base for report rendering settings: keeps a shortened report type, looks up a localized display
 * name, and builds the report creation URL; subclasses supply the export data source.
 */
package jetbrains.youtrack.reports.export

import jetbrains.charisma.plugins.YoutrackReportRenderingSettings
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.matrix.MatrixReportRenderingSettings
import webr.framework.url.UrlUtil

abstract class AbstractYoutrackReportRenderingSettings(type: String, private val typeDisplayNameLocalizationId: String) : YoutrackReportRenderingSettings {

    /**
     * Stored in short form; this value becomes the path segment of the menu URL.
     */
    val type: String = XdReport.toShortType(type)

    /**
     * Looked up on every read, not cached.
     */
    val typeDisplayName: String
        get() = localizer.localizedMsg(typeDisplayNameLocalizationId)


    override fun getMenuItemUrl(queryString: String?): String {
        var queryString = queryString
        queryString = if (queryString.isNullOrEmpty()) "" else "?$queryString"
        if (this is MatrixReportRenderingSettings) {
            // Matrix settings append the presentation flag: null gives ?presentation=MATRIX, while
            // a=1 gives ?a=1&presentation=MATRIX.
            queryString = (if (queryString.isEmpty()) "?" else "$queryString&") + "presentation=MATRIX"
        }
        return UrlUtil.getRootURI() + "reports/" + type + "/create" + queryString
    }

    abstract fun getExportDataSource(report: XdReport<*>): ExportDataSource
}
