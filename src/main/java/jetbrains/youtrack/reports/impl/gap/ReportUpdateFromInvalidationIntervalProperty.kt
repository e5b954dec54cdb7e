/*
 * Acts as a mutable property reference for a report's invalidationInterval, so callers can read or
 * write it generically.
 */
package jetbrains.youtrack.reports.impl.gap

import kotlin.reflect.KMutableProperty1

/**
 * The type is non-null Long, so null cannot be assigned.
 */
internal object ReportUpdateFromInvalidationIntervalProperty :
    KMutableProperty1<Report<*>, Long> by Report<*>::invalidationInterval {
    override fun get(receiver: Report<*>): Long {
        return receiver.invalidationInterval
    }

    override fun set(receiver: Report<*>, value: Long) {
        receiver.invalidationInterval = value
    }
}
