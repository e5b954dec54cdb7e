/*
 * Creates a new delegate on each call. The delegate links a report to its CapacityConfig child
 * through the config's report property.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.youtrack.reports.impl.gantt.gap.capacity.CapacityConfig

internal object GanttReportCapacityConfigDelegate : Function0<Delegate<GanttReport, CapacityConfig?>> {
    override fun invoke(): Delegate<GanttReport, CapacityConfig?> =
            GanttReportCapacityConfigWrapper(CapacityConfig::class.java, CapacityConfig::report)
}
