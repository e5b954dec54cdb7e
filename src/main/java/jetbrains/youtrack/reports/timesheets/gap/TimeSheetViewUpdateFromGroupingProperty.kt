/*
 * Mutable property reference to TimeSheetView.grouping: get casts the receiver and returns its
 * grouping, set casts the value to TimeReportsGrouping and assigns it, and mismatched types throw
 * ClassCastException.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.reports.impl.time.gap.TimeReportsGrouping
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromGroupingProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "grouping", "getGrouping()Ljetbrains/youtrack/reports/impl/time/gap/TimeReportsGrouping;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).grouping
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).grouping = value as TimeReportsGrouping
    }
}
