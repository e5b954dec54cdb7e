package jetbrains.youtrack.reports.impl.gantt

data class GanttReportDataJson(
    val tasks: List<GanttTaskJson>,
    val aggregations: List<GanttReportAggregationsJson>,
    val dependencies: List<GanttReportDependenciesJson>
)

// The entity id of an issue or a user, as text
typealias StringId = String

// Child task id → parent task id
data class GanttReportAggregationsJson(val key: StringId, val value: StringId)

// Dependent task id → ids of the tasks blocking it
data class GanttReportDependenciesJson(val key: StringId, val value: Set<StringId>)
