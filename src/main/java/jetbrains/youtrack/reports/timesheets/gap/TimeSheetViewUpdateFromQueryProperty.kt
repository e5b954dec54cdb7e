/*
 * Mutable property reference to TimeSheetView.query: get returns the query, set casts the value to
 * String and assigns it; a null or non-String value throws.
 */
package jetbrains.youtrack.reports.timesheets.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromQueryProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "query", "getQuery()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).query
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).query = value as String
    }
}
