/*
 * A single report line that collects logged work items through add. Durations are summed overall
 * and per work type for every item. Issue totals and estimations are added only once per distinct
 * issue id.
 */
package jetbrains.youtrack.reports.impl.time.simple

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.reports.impl.time.LoggedWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

class TimeReportLineView(
    var name: String? = null,
    var description: String? = null,
    var userVisibleName: String? = null,
    var userAvatarUrl: String? = null,
    var userId: String? = null,
    var issueId: String? = null,
    var issueSummary: String? = null,
    var groupName: String
) {
    val loggedItems = mutableListOf<LoggedWorkItem>()

    var duration: Int = 0

    var estimation: Int = 0

    // during grouping can be overritten with non zero value
    var totalDuration: Int = 0

    val typeDurations = hashMapOf<String, Int>()

    var fieldValues: List<String> = mutableListOf()

    @JsonIgnore
    var periodValues: List<Int?> = mutableListOf()

    /**
     * Issue ids already counted in totalDuration and estimation; null is a key too, so items
     * without an issue are counted once.
     */
    private val issuesIds = hashSetOf<String?>()

    fun add(work: LoggedWorkItem, grouping: LineGrouping) {
        loggedItems += work
        duration += work.duration
        // Untyped items share the XdWorkItemType.emptyValue bucket, e.g. two untyped 20-minute
        // items add 40 under that key.
        val workType = work.type ?: XdWorkItemType.emptyValue
        typeDurations[workType] = typeDurations.getOrElse(workType) { 0 } + work.duration

        // issue totals and estimations are counted once per issue
        if(!issuesIds.contains(work.issueId)) {
            totalDuration += work.totalSpentTime ?: 0

            // Estimation is added only when the grouping asks for line estimations; otherwise it
            // stays 0.
            if (grouping.hasLineEstimation) {
                estimation += work.estimation
            }
            issuesIds += work.issueId
        }
    }
}
