/*
 * Read-only reference to XdReport.projects, a mutable query of the report's projects. It has a
 * getter and no setter.
 */
package jetbrains.youtrack.reports.impl

import kotlin.jvm.internal.PropertyReference1Impl

internal object XdReportRequiresRecalculationProjectsProperty : PropertyReference1Impl(XdReport::class.java, "projects", "getProjects()Lkotlinx/dnq/query/XdMutableQuery;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdReport<*>).projects
    }
}
