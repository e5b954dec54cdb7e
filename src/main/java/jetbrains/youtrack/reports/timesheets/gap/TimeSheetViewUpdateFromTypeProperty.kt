/*
 * Mutable property reference to TimeSheetView.type: get returns the TimeSheetType, set casts the
 * value to TimeSheetType and assigns it; any other value type throws ClassCastException.
 */
package jetbrains.youtrack.reports.timesheets.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromTypeProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "type", "getType()Ljetbrains/youtrack/reports/timesheets/gap/TimeSheetType;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).type
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).type = value as TimeSheetType
    }
}
