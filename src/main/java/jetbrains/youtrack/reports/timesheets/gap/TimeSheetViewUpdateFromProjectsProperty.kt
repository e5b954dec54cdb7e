/*
 * Mutable property reference to TimeSheetView.projects: get returns the collection, set casts the
 * value to Collection<Project> and assigns it; the cast checks only Collection, not element types.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.charisma.persistent.Project
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TimeSheetViewUpdateFromProjectsProperty : MutablePropertyReference1Impl(TimeSheetView::class.java, "projects", "getProjects()Ljava/util/Collection;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeSheetView).projects
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as TimeSheetView).projects = value as Collection<Project>
    }
}
