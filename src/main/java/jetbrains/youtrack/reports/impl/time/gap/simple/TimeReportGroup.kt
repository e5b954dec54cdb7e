/*
 * Presents one time-report group view as an Entity whose name, metadata, durations, work-type
 * breakdown and lines are all computed on each read from the wrapped view. Durations are wrapped
 * in DurationValuePresentation, and each line becomes a TimeReportLine that shares this group's
 * report data view.
 */
package jetbrains.youtrack.reports.impl.time.gap.simple

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.DurationValuePresentation
import jetbrains.youtrack.reports.impl.time.gap.GroupMetaData
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView
import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView

class TimeReportGroup(private val _group: TimeReportGroupView? = null,
                      private val data: TimeReportDataView? = null) : Entity() {
  /**
   * Throws if the group view was not passed in; every getter except isAccessible reads through
   * here.
   */
  private val group: TimeReportGroupView
    @JsonIgnore
    get() {
      return _group ?: throw  NullPointerException("Not initialized with group data")
    }

  override val id: String
    get() {
      return group.name
    }

  val name: String
    get() {
      return group.name
    }

  val meta: GroupMetaData
    get() {
      return group.meta
    }

  val estimation: DurationValuePresentation
    get() {
      return DurationValuePresentation(group.estimation)
    }

  val totalDuration: DurationValuePresentation
    get() {
      return DurationValuePresentation(group.totalDuration)
    }

  val duration: DurationValuePresentation
    get() {
      return DurationValuePresentation(group.duration)
    }

  val typeDurations: List<WorkTypeDuration>
    get() {
      // The work types come from the report data, so every group lists the same types in the same
      // order. For example, report types {A, B} and group {A: 30} give [A: 30, B: 0]. Without
      // report data the list is empty.
      return (data?.typeDurations ?: mapOf<String, Int>()).map { WorkTypeDuration(it.key, group.typeDurations[it.key] ?: 0) }
    }

  val lines: List<TimeReportLine>
    get() {
      return group.lines.map { TimeReportLine(it, data) }
    }

  override fun isAccessible(): Boolean {
      return true
    }

}
