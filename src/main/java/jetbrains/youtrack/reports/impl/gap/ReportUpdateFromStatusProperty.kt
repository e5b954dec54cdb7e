/*
 * Read-only property reference for a report's nullable status.
 */
package jetbrains.youtrack.reports.impl.gap

import kotlin.reflect.KProperty1

/**
 * It has no setter.
 */
internal object ReportUpdateFromStatusProperty : KProperty1<Report<*>, ReportStatus?> by Report<*>::status {
    override fun get(receiver: Report<*>): ReportStatus? = receiver.status
}
