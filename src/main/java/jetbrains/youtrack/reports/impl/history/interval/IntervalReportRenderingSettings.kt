/*
 * Base rendering settings for interval reports. It passes the type and its display-name
 * localization id to the parent.
 */
package jetbrains.youtrack.reports.impl.history.interval

import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport

abstract class IntervalReportRenderingSettings(
  type: String,
  typeDisplayNameLocalizationId: String
) : YoutrackReportRenderingSettings(
  type,
  typeDisplayNameLocalizationId
) {
  /**
   * Interval reports cannot be exported: every call throws UnsupportedOperationException, whatever
   * report is passed.
   */
  override fun getExportDataSource(report: XdReport<*>): ExportDataSource = throw UnsupportedOperationException()
}
