/*
 * Supplies, as a function object, a query over reports whose hidden flag is false; the lambda
 * ignores its session argument.
 */
package jetbrains.youtrack.reports.statistics

import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.reports.impl.XdReport
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

// Selects all reports that are not hidden
internal object ReportsStatisticsProviderIntParamsNotHiddenReports : (TransientStoreSession) -> XdQuery<XdReport<*>> by {
    XdReport
        .query(XdReport<*>::hidden eq false)
}
