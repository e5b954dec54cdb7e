/*
 * Persistent rate-report entity whose companion registers the entity type "VerifyRateReport", the
 * same type string the verify-rate export settings use.
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportEntityType

class XdVerifyRateReport(entity: Entity) : XdRateReport(entity) {
    companion object : XdReportEntityType<RateReportDataJson, XdVerifyRateReport>("VerifyRateReport")

}
