/*
 * Holds one report group; its lines, total duration and per-type durations are filled in after
 * construction.
 */
package jetbrains.youtrack.reports.impl.time.simple

import java.util.TreeMap

import jetbrains.youtrack.reports.impl.time.gap.GroupMetaData

class TimeReportGroupView(
    val name: String,
    val meta: GroupMetaData,
    val duration: Int,
    val estimation: Int,
    var totalDuration: Int,
    var lines: List<TimeReportLineView> = listOf()
) {
    val typeDurations = TreeMap<String, Int>()
}
