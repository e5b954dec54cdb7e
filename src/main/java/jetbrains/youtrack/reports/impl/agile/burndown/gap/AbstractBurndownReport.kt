/*
 * REST resource for a burndown report. It binds to its stored burndown entity and shows the
 * entity's cached data, wrapped as BurndownReportData, whenever the reports service holds some.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.reports.impl.agile.burndown.BurndownReportDataJson
import jetbrains.youtrack.reports.impl.agile.burndown.XdBurndownReport
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.reportsService

abstract class AbstractBurndownReport : Report<BurndownReportData>() {

    override val xdEntity: XdBurndownReport by entityDelegate()

    /**
     * A new wrapper is built on each read. The value is null while the reports service has no data
     * for the entity.
     */
    override val data: BurndownReportData?
        get() = (reportsService.tryGetData(xdEntity) as BurndownReportDataJson?)?.let { BurndownReportData(it, this) }
}
