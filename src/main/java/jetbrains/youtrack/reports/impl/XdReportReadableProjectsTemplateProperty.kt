/*
 * Mutable reference to the Boolean template flag of XdProject, reading and writing it on a
 * receiver cast to XdProject.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object XdReportReadableProjectsTemplateProperty : MutablePropertyReference1Impl(XdProject::class.java, "template", "getTemplate()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdProject).template
    }

    /**
     * The value must be a non-null Boolean, or the cast throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdProject).template = value as Boolean
    }
}
