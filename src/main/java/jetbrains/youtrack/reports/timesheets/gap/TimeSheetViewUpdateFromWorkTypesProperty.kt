/*
 * Mutable property reference to TimeSheetView.workTypes: get returns the collection, set casts the
 * value to Collection<WorkItemType> and assigns it; element types go unchecked because generic
 * casts are erased.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.timetracking.gaprest.WorkItemType
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromWorkTypesProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "workTypes", "getWorkTypes()Ljava/util/Collection;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).workTypes
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).workTypes = value as Collection<WorkItemType>
    }
}
