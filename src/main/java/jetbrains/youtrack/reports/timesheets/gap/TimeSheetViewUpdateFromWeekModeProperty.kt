/*
 * Mutable property reference to TimeSheetView.weekMode: get reads the flag, set casts the value to
 * Boolean and assigns it; a null or non-Boolean value throws.
 */
package jetbrains.youtrack.reports.timesheets.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromWeekModeProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "weekMode", "getWeekMode()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).weekMode
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).weekMode = value as Boolean
    }
}
