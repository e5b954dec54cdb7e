/*
 * Mutable property reference to GanttReport.maxIssueTreeDepth, an Int.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GanttReportUpdateFromMaxIssueTreeDepthProperty : MutablePropertyReference1Impl(GanttReport::class.java, "maxIssueTreeDepth", "getMaxIssueTreeDepth()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GanttReport).maxIssueTreeDepth
    }
    /**
     * Any Number is narrowed with toInt, so 3L is stored as 3 and 2.9 is stored as 2.
     */
    override fun set(receiver: Any?, value: Any?): Unit {
        (receiver as GanttReport).maxIssueTreeDepth = (value as Number).toInt()
    }
}
