/*
 * Holds the logged-work report payload: time totals plus lists of groups, field names and issues,
 * with an estimation calculator kept out of JSON and Java serialization.
 */
package jetbrains.youtrack.reports.impl.time

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.reports.timesheets.GroupMeta

data class LoggedWorkJson(
    var estimation: Int,
    var spentTime: Int,
    var totalSpentTime: Int,
    var groups: MutableList<LoggedWorkGroup> = mutableListOf(),
    var fieldNames: MutableList<String> = mutableListOf(),
    var issues: MutableList<IssueMeta> = mutableListOf()
) {
    @JsonIgnore
    @Transient
    internal val calculator: EstimationCalculator = EstimationCalculator()

    fun addGroup(group: LoggedWorkGroup) {
        groups.add(group)
        spentTime += group.duration
    }

    /**
     * Creates a group without attaching it; pass it to addGroup so that its duration is added to
     * spentTime.
     */
    fun newGroup(meta: GroupMeta): LoggedWorkGroup = LoggedWorkGroup(meta)
}
