/*
 * Wraps a simple time report for the resource layer and adds a work-item bubbling flag and
 * attached field axes. Reading data turns the service's logged-work JSON into a data view.
 * Updating copies the base fields, then the flag, then the axes.
 */
package jetbrains.youtrack.reports.impl.time.gap.simple

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.gap.ReportAxis
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.gap.AbstractTimeReport
import jetbrains.youtrack.reports.impl.time.simple.timeReportDataService
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport

class TimeReport : AbstractTimeReport<TimeReportData>() {

    override val xdEntity: XdTimeReport by entityDelegate()

    var bubbleWorkItems: Boolean by boolean()

    var attachedFields: Collection<ReportAxis> by directed_many()


    override val data: TimeReportData?
        get() {
            // Null when nothing has been computed, so data is null as well.
            val tryGetData = reportsService.tryGetData(xdEntity) as LoggedWorkJson?
            return tryGetData?.let { TimeReportData(timeReportDataService.newDataView(xdEntity, it)) }
        }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        apply(that, TimeReport::bubbleWorkItems)

        // Guarded so that an update without attachedFields keeps the current axes instead of
        // deleting them.
        if (that.provides(TimeReport::attachedFields)) {
            // existing axes are dropped and replaced by saved copies of the incoming ones
            attachedFields.forEach { it.delete() }

            applyCollection(that, TimeReport::attachedFields) { report ->
                report.attachedFields.map { it.save() }
            }
        }
    }

}
