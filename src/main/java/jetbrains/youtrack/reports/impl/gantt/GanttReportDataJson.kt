package jetbrains.youtrack.reports.impl.gantt

data class GanttReportDataJson(
    val tasks: List<GanttTaskJson>,
    val aggregations: List<GanttReportAggregationsJson>,
    val dependencies: List<GanttReportDependenciesJson>
)
