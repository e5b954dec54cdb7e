/*
 * Groups logged work items under one name, keeping running estimation and duration totals that
 * change each time addLoggedWork is called.
 */
package jetbrains.youtrack.reports.impl.time

import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.LinkedList
import jetbrains.youtrack.reports.timesheets.GroupMeta
import jetbrains.youtrack.timetracking.persistence.estimateInMinutes

data class LoggedWorkGroup(
    var name: String?,
    var estimation: Int,
    var duration: Int,
    val metaJson: GroupMetaJson? = null,
    var loggedWork: MutableList<LoggedWorkItem> = LinkedList()
) {
    // When the linked issue has its own estimation, it is not summed up from the work items
    private var skipEstimationAggregation = false

    @JsonIgnore
    @Transient
    private val calculator = EstimationCalculator()

    constructor(meta: GroupMeta) : this(
        meta.key,
        meta.linkedIssue?.issue?.estimateInMinutes ?: 0,
        0,
        meta.toJson(),
        ArrayList()
    ) {
        // A positive estimate from the linked issue stays fixed; with no linked issue or a zero
        // estimate, later items add to the estimation.
        skipEstimationAggregation = meta.linkedIssue != null && estimation > 0
    }

    fun addLoggedWork(item: LoggedWorkItem) {
        loggedWork.add(item)
        if (!skipEstimationAggregation) {
            estimation = with(calculator) { estimation plusEstimation item }
        }
        // Duration always sums, even when estimation aggregation is skipped.
        duration += item.duration
    }
}
