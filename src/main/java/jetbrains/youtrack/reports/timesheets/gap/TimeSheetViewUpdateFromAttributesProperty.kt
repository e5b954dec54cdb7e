/*
 * Mutable property reference to TimeSheetView.attributes: get casts the receiver and reads it, set
 * casts the value to Collection<TimeReportAttribute> and assigns it; a mismatched type throws
 * ClassCastException.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.reports.impl.time.gap.TimeReportAttribute
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromAttributesProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "attributes", "getAttributes()Ljava/util/Collection;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).attributes
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).attributes = value as Collection<TimeReportAttribute>
    }
}
