/*
 * Exposes a burndown report's chart data for serialization, taking series, labels and dates from
 * the wrapped JSON data and axis and effort settings from the report's stored entity. Each getter
 * recomputes its value on every access, and the two constructor values are hidden from output. A
 * getter that needs either one throws if it was not supplied.
 */
package jetbrains.youtrack.reports.impl.agile.burndown.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.impl.agile.burndown.BurndownReportDataJson
import jetbrains.youtrack.reports.impl.gap.ReportData

open class BurndownReportData(@JsonIgnore private val _data: BurndownReportDataJson? = null,
                              @JsonIgnore private val _report: AbstractBurndownReport? = null): ReportData() {
  override val id: String get() { return "burndownReportData" }

  open val xlabel: String get() = data.xlabel
  open val ylabel: String get() = data.ylabel

  /**
   * Both accessors throw NullPointerException when the constructor argument was null, so an
   * instance built with defaults fails on any getter backed by data or report.
   */
  @get:JsonIgnore private val data: BurndownReportDataJson get() { return _data ?: throw NullPointerException("Not initialized with json data")}
  @get:JsonIgnore private val report: AbstractBurndownReport get() { return _report ?: throw NullPointerException("Not initialized with report")}

  open val zoneId: String get() = data.zoneId
  open val yaxisType: AxisType? get() {
    val originalEstimationPrototype = report.xdEntity.originalEstimationPrototype
    // With no original estimation field there is no axis type, so null is returned.
    if (originalEstimationPrototype == null) {
      return null
    }
    // Period estimation fields get an axis carrying time-tracking units; any other field type
    // yields a plain axis named after the wrapped custom field's type.
    return if (originalEstimationPrototype.type == periodFieldType) AxisPeriodType() else AxisType(XodusDatabase.wrap(CustomField::class.java, originalEstimationPrototype.entity).customFieldType.name)
  }
  // Maps the converted (time, value) pairs to chart points
  private fun convert(list: List<Double>, data: BurndownReportDataJson): List<BurndownPoint> {
    return data.convert(list).map { BurndownPoint(it.first, it.second) }
  }
  open val ideal: List<BurndownPoint> get() = convert(data.ideal, data)
  open val remainingEstimation: List<BurndownPoint> get() = convert(data.remain, data)
  open val cumulativeSpentTime: List<BurndownPoint>? get() {
    val spent = data.spent
    // Spent time is optional: a missing series stays null instead of becoming an empty list.
    return if (spent != null) convert(spent, data) else null
  }
  open val sprintFinish: String get() = data.convert(data.dueDate)
  open val remainingEffortPresentation: String get() = data.getRemainingEffortPresentation(report.xdEntity.originalEstimationPrototype)
}
