/*
 * Mutable property reference to GanttReport.dependencyLink. Each accessor casts its receiver to
 * GanttReport, so any other receiver throws.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.charisma.persistent.link.IssueLinkType

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromDependencyLinkProperty : MutablePropertyReference1Impl(GanttReport::class.java, "dependencyLink", "getDependencyLink()Ljetbrains/charisma/persistent/link/IssueLinkType;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).dependencyLink
    }
    /**
     * A null value passes the nullable cast and clears the dependency link type.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).dependencyLink = value as IssueLinkType?
    }
}
