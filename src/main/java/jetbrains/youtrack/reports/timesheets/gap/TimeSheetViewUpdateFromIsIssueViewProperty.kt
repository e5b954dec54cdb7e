/*
 * Mutable property reference to TimeSheetView.isIssueView: get reads the flag, set casts the value
 * to Boolean and assigns it; a null or non-Boolean value throws.
 */
package jetbrains.youtrack.reports.timesheets.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromIsIssueViewProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "isIssueView", "isIssueView()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).isIssueView
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).isIssueView = value as Boolean
    }
}
