/*
 * Acts as a mutable property reference for a report's nullable name.
 */
package jetbrains.youtrack.reports.impl.gap

import kotlin.reflect.KMutableProperty1

/**
 * Any member that is not overridden is delegated to Report::name.
 */
internal object ReportUpdateFromNameProperty : KMutableProperty1<Report<*>, String?> by Report<*>::name {
    override fun get(receiver: Report<*>): String? = receiver.name

    override fun set(receiver: Report<*>, value: String?) {
        receiver.name = value
    }
}
