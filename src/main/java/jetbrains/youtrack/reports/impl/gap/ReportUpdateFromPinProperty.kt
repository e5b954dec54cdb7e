/*
 * Read-only property reference for a report's nullable pin.
 */
package jetbrains.youtrack.reports.impl.gap

import kotlin.reflect.KProperty1

/**
 * It has no setter.
 */
internal object ReportUpdateFromPinProperty : KProperty1<Report<*>, ReportPin?> by Report<*>::pin {
    override fun get(receiver: Report<*>): ReportPin? = receiver.pin
}
