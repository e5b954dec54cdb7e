/*
 * Weight provider that ranks issues by the custom order stored with the first saved search the
 * report's query refers to.
 */
package jetbrains.youtrack.reports.impl.gantt.weight

import java.util.zip.GZIPInputStream

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.gantt.XdGanttReport

open class CustomOrderBasedWeightProvider(report: XdGanttReport) : OrderBasedWeightProvider<XdIssue, XdUser>() {
    /**
     * Built lazily once: the gzip blob yields ids, each mapped to its 1-based position, so ids 7
     * then 3 give {7=1, 3=2}; a repeated id keeps its last position, and no saved query or stored
     * order gives an empty map.
     */
    override val customOrder by lazy {
        extractFirstSavedQueryNodeFromQuery(report.query, report.owner, report.projects)
                ?.customOrder
                ?.let { blob ->
                    var order = 0
                    OrderedLongIterable(GZIPInputStream(blob))
                            .associate { Pair(it, ++order) }
                }
                ?: emptyMap<Long, Int>()
    }
}
