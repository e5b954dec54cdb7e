package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.youtrack.reports.impl.gantt.gap.capacity.CapacityConfig

internal object GanttReportCapacityConfigClosure2 : Function0<Delegate<GanttReport, CapacityConfig?>> {
    override fun invoke(): Delegate<GanttReport, CapacityConfig?> =
            GanttReportCapacityConfigClosure2x1(CapacityConfig::class.java, CapacityConfig::report)
}
