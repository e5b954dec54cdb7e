/*
 * Wraps a stored time-sheet report for the resource layer: data wraps whatever JSON the reports
 * service holds for the entity, and updateFrom adds the scale link after the base report's fields.
 */
package jetbrains.youtrack.reports.impl.time.gap.sheet

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.time.gap.AbstractTimeReport
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetDataJson
import jetbrains.youtrack.reports.impl.time.sheet.XdTimeSheetReport

class TimeSheetReport: AbstractTimeReport<TimeSheetReportData>() {
    override val xdEntity: XdTimeSheetReport by entityDelegate()

    var scale: TimeSheetReportScale? by directed_enum()

    override val data: TimeSheetReportData?
        get() {
            // When the service returns null, meaning nothing has been computed, data is null
            // rather than an empty report.
            val tryGetData = reportsService.tryGetData(xdEntity) as TimeSheetDataJson?
            return tryGetData?.let { TimeSheetReportData(it) }
        }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        applyLink(that, TimeSheetReport::scale)
    }

}
