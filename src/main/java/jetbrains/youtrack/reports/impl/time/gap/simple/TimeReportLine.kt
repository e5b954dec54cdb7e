/*
 * Presents one time-report line view as an Entity, reading each value from the wrapped view on
 * every access. Durations are wrapped in DurationValuePresentation. The work-type breakdown
 * follows the report data view shared with the parent group. The line's comment and date come from
 * its first logged item.
 */
package jetbrains.youtrack.reports.impl.time.gap.simple

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.DurationValuePresentation
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView
import jetbrains.youtrack.reports.impl.time.simple.TimeReportLineView

class TimeReportLine(private val _line: TimeReportLineView? = null,
                     private val data: TimeReportDataView? = null) : Entity() {
  private val line: TimeReportLineView
    @JsonIgnore get() {
      // Throws if the line view was not passed in; nearly every getter reads through here.
      return _line ?: throw NullPointerException("Not initialized with line data")
    }

  override val id: String
    get() {
      // Joins the group name and the line name with a dash, e.g. "Dev" and "Bug" give "Dev-Bug",
      // so lines with the same name in different groups get different ids.
      return line.groupName + "-" + line.name
    }

  val name: String?
    get() {
      return line.name
    }

  val description: String?
    get() {
      return line.description
    }

  val duration: DurationValuePresentation
    get() {
      return DurationValuePresentation(line.duration)
    }

  val estimation: DurationValuePresentation
    get() {
      return DurationValuePresentation(line.estimation)
    }

  val groupName: String?
    get() {
      return line.groupName
    }

  val issueId: String?
    get() {
      return line.issueId
    }

  val totalDuration: DurationValuePresentation?
    get() {
      return DurationValuePresentation(line.totalDuration)
    }

  val userVisibleName: String?
    get() {
      return line.userVisibleName
    }

  val userAvatarUrl: String?
    get() {
      return line.userAvatarUrl
    }

  val userId: String?
    get() {
      return line.userId
    }

  val comment: String?
    get() {
      // Only the first logged item's description is shown. first() throws when the line has no
      // logged items, so both this getter and date need at least one.
      return line.loggedItems.first().description
    }

  val date: String?
    get() {
      return line.loggedItems.first().date
    }

  val fieldValues: List<String>
    get() {
      return line.fieldValues
    }

  val typeDurations: List<WorkTypeDuration>
    get() {
      // This keys on the report-wide work types, as the group does, so line columns stay aligned
      // with group columns. A type with no time on this line becomes 0, and without report data
      // the list is empty.
      return (data?.typeDurations ?: mapOf<String, Int>()).map { WorkTypeDuration(it.key, line.typeDurations[it.key] ?: 0) }
    }

  override fun isAccessible(): Boolean {
      return true
    }

}
