/*
 * Exports estimation reports as tabular rows. getExportDataSource builds an
 * EstimationReportDataSource, whose init flattens the report's stored groups into item-group
 * pairs. writeHeader emits the column names. Each writeDataRow writes the pair at a shared index
 * and then advances it, so it may only be called while hasNextDataRow is true.
 */
package jetbrains.youtrack.reports.impl.estimation

import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.reports.export.ReportExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.timetracking.workTimeSettings
import org.springframework.stereotype.Service

@Service
open class EstimationReportRenderingSettings
  : YoutrackReportRenderingSettings(XdEstimationReport.entityType, "EstimationReportRenderingSettings.display_name") {
  override fun getExportDataSource(report: XdReport<*>): EstimationReportDataSource {
    return EstimationReportDataSource(report as XdEstimationReport)
  }

  inner class EstimationReportDataSource(report: XdEstimationReport) : ReportExportDataSource<XdEstimationReport>(report) {
    private val data: List<Pair<EstimationReportJsonItem, EstimationReportJsonGroup>>
    private val hasGrouping: Boolean
    private val valueType: String
    private val fieldNames: List<String>
    /**
     * Position of the next row in data; only writeDataRow advances it.
     */
    private var index = 0

    init {
      // A group column is written only when the report has a filter field, in both the header and
      // every row, which keeps them aligned.
      hasGrouping = report.filterField != null
      val data = reportsService.tryGetData(report) ?: this@EstimationReportRenderingSettings.exportNotReady()
      valueType = data.valueType
      // Flattens the groups so each item keeps its group: for example, groups with 2 and 3 items
      // give 5 rows.
      this.data = data.groups.flatMap { group -> group.items.map { Pair(it, group) } }
      fieldNames = data.fieldNames
    }


    override fun writeHeader(context: DataExportWriter) {
      context.writeString("Issue Id")
      context.writeString("Summary")
      context.writeString("Estimation")
      context.writeString("Estimation presentation")
      if (hasGrouping) context.writeString("Group Name")
      fieldNames.forEach { context.writeString(it) }
    }

    override fun hasNextDataRow(context: DataExportWriter): Boolean {
      return index < data.size
    }

    override fun writeDataRow(context: DataExportWriter) {
      // deleted and unreadable issues are written without id and summary
      val issue = tryFindById(XdIssue, data[index].first.issueEntityId)?.takeIf { isAccessible(it, Operation.READ) }
      context.writeString(issue?.idReadable ?: "")
      context.writeString(issue?.summary ?: "")

      val item = data[index].first
      context.writeString(item.estimation)
      // For Period reports the estimation is parsed as an integer and formatted by
      // workTimeSettings; other value types repeat the raw value.
      context.writeString(render(valueType, item.estimation))
      if (hasGrouping) {
        context.writeString(data[index].second.name)
      }
      // The extra values follow the fixed and group columns, in the same position where the header
      // places fieldNames.
      item.values.forEach { context.writeString(it) }
      index += 1
    }
  }

  private fun render(valueType: String, estimation: String): String {
    return if (valueType == "Period") workTimeSettings.format(estimation.toInt()) else estimation
  }
}
