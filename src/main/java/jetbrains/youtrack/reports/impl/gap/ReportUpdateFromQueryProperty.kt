package jetbrains.youtrack.reports.impl.gap

import kotlin.reflect.KMutableProperty1

/**
 * Reflection metadata comes from Report::query, while get and set use the property directly.
 */
internal object ReportUpdateFromQueryProperty : KMutableProperty1<Report<*>, String?> by Report<*>::query {
    override fun get(receiver: Report<*>): String? = receiver.query

    override fun set(receiver: Report<*>, value: String?) {
        receiver.query = value
    }
}
