/*
 * Registers rendering settings under the "customDistribution" id and exports the report's stored
 * data as flat Group/Series/Count rows. ElkaReportDataSource reads the data once at construction
 * and stops with exportNotReady when none exists. It then walks the groups in order, and
 * valueCounter steps through the values of the first remaining group. Callers check hasNextDataRow
 * before each writeDataRow.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.charisma.main.isNotEmpty
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.reports.ExportDataSource
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.export.ReportExportDataSource
import jetbrains.youtrack.reports.export.YoutrackReportRenderingSettings
import jetbrains.youtrack.reports.impl.XdReport
import org.springframework.stereotype.Service

@Service
class ElkaReportRenderingSettings : YoutrackReportRenderingSettings("customDistribution",
        "CustomDistributionReport.Display_Name") {
    /**
     * The cast throws ClassCastException for any report that is not an XdElkaReport.
     */
    override fun getExportDataSource(report: XdReport<*>): ExportDataSource = ElkaReportDataSource(
            report as XdElkaReport)

    inner class ElkaReportDataSource(report: XdElkaReport) : ReportExportDataSource<XdElkaReport>(
            report
    ) {
        val data: ElkaReportDataJson
        private val serieses: List<String>
        private var groups: List<GroupJson>
        // Index into both serieses and the current group's values; it returns to 0 whenever a
        // group is finished.
        private var valueCounter = 0

        init {
            data = reportsService.tryGetData(report) ?: exportNotReady()
            serieses = data.serieses
            groups = data.groups
        }

        override fun writeHeader(context: DataExportWriter) {
            context.writeString("Group")
            context.writeString("Series")
            context.writeString("Count")
        }

        override fun hasNextDataRow(context: DataExportWriter): Boolean
                = groups.isNotEmpty()

        override fun writeDataRow(context: DataExportWriter) {
            // One row per value of the first group; the group is dropped after its last value
            val group = groups.first()
            context.writeString(group.presentation)
            context.writeString(serieses[valueCounter])
            // Assumes serieses holds at least as many names as this group has values.
            context.writeInteger(group.values[valueCounter])

            valueCounter += 1
            // For values [4, 2], the counter goes 0→1 (writing 4) and then 1→2 (writing 2), which
            // equals the size, so the group is dropped and the counter reset.
            if (valueCounter == group.values.size) {
                groups = groups.drop(1)
                valueCounter = 0
            }
        }
    }


}
