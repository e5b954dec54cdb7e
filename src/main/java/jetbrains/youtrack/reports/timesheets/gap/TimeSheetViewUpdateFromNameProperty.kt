/*
 * Mutable property reference to TimeSheetView.name: get reads the name, set casts the value to
 * String and assigns it; a null or non-String value throws.
 */
package jetbrains.youtrack.reports.timesheets.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromNameProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "name", "getName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).name
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).name = value as String
    }
}
