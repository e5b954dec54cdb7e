/*
 * Resolution-time interval report with no fields of its own, bound to XdResolutionTimeReport. Its
 * data is the reports service's interval JSON wrapped in IntervalReportData, or null when none
 * exists.
 */
package jetbrains.youtrack.reports.impl.history.interval.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.reportsService
import jetbrains.youtrack.reports.impl.history.interval.IntervalReportDataJson
import jetbrains.youtrack.reports.impl.history.interval.XdResolutionTimeReport

open class ResolutionTimeReport : AbstractIntervalReport() {

    override val xdEntity by entityDelegate<XdResolutionTimeReport>()

    override val data: IntervalReportData?
        get() = (reportsService.tryGetData(xdEntity) as IntervalReportDataJson?)?.let { IntervalReportData(it) }

}
