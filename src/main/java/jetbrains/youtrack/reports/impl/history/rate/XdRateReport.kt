/*
 * Abstract base for the rate-report entities, built on a history report whose data type is
 * RateReportDataJson. Its companion registers the entity type "RateReport".
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.history.XdAbstractHistoryReport

abstract class XdRateReport(entity: Entity) : XdAbstractHistoryReport<RateReportDataJson>(entity) {
    companion object : XdReportEntityType<RateReportDataJson, XdRateReport>("RateReport")

}
