/*
 * Turns logged-work JSON into a report view: each JSON group becomes a TimeReportGroupView, is
 * split into lines by the chosen LineGrouping, and has its per-type durations merged into the
 * report-wide typeDurations map. Each group's total is then recomputed from its lines.
 * Report-level spent, estimated and total times are read straight from the JSON on every access.
 */
package jetbrains.youtrack.reports.impl.time.simple

import java.util.TreeMap

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.time.LoggedWorkJson
import jetbrains.youtrack.reports.impl.time.gap.GroupMetaData

class TimeReportDataViewImpl(
    private val grouping: LineGrouping,
    private val workItemGrouping: Boolean,
    private val json: LoggedWorkJson,
    private val  workAuthors: Sequence<XdUser>
) : TimeReportDataView {
    override val typeDurations: TreeMap<String, Int> = TreeMap()
    override var groups: List<TimeReportGroupView>
    override val fieldNames: List<String> = json.fieldNames

    /**
     * Issue metadata keyed by issue id, handed to every splitInto call; with duplicate ids the
     * last entry wins.
     */
    private val issuesMeta = json.issues
        .associateBy { it.id }

    init {
        groups = json.groups.map { group ->
            val estimation = if (workItemGrouping) 0 else group.estimation
            val name = group.name ?: "Not attached"
            val data = GroupMetaData(group.metaJson)
            val groupView = TimeReportGroupView(name, data, group.duration, estimation, 0)
            val view = with(grouping) { group.splitInto(groupView, issuesMeta, workAuthors) }

            // Sums across groups, e.g. bug=30 in one group and bug=15 in another give bug=45; the
            // TreeMap keeps the types sorted by name.
            for ((type, duration) in view.typeDurations) {
                val existingDuration = typeDurations.getOrDefault(type, 0)
                typeDurations[type] = existingDuration + duration
            }

            // Replaces the 0 passed to the constructor with the sum of the line totals.
            view.totalDuration = view.lines.map { it.totalDuration }.sum()
            return@map view
        }
    }

    override val lineFactoryId = grouping.id

    override val spentTime: Int get() = json.spentTime
    override val estimation: Int get() = json.estimation
    override val totalSpentTime: Int get() = json.totalSpentTime
}
