/*
 * Mutable property reference to XdReport.query that reads or assigns the query string on a
 * receiver cast to XdReport.
 */
package jetbrains.youtrack.reports.impl

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdReportRequiresRecalculationQueryProperty : MutablePropertyReference1Impl(XdReport::class.java, "query", "getQuery()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdReport<*>).query
    }

    /**
     * A null value fails the cast to the non-null String type.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdReport<*>).query = value as String
    }
}
