package jetbrains.youtrack.reports.impl.time.simple

import java.util.SortedMap

// A time report's data split into lines by a line grouping, as REST, export and old REST show it
interface TimeReportDataView {
    val lineFactoryId: String
    val estimation: Int
    val spentTime: Int
    val totalSpentTime: Int
    val groups: List<TimeReportGroupView>
    // work type name -> minutes, in column order
    val typeDurations: SortedMap<String, Int>
    val fieldNames: List<String>

    companion object {
        // Ids must be distinct, because firstOrNull returns the earliest match in this list.
        private val groupings = listOf(ByIssueGrouping, ByProjectGrouping, ByUserGrouping, ByWorkItemGrouping)

        // The line grouping with the id ("issue", "project", "user" or "workItem"); by issue by default
        fun findGrouping(id: String?): LineGrouping = groupings.firstOrNull { it.id == id } ?: ByIssueGrouping
    }
}
