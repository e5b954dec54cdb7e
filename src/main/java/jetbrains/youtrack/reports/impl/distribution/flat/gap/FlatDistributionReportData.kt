/*
 * Presents a ColumnsDataJson as report data for serialization, turning raw columns and the total
 * into typed values. The constructor fields are hidden from JSON, and every getter reads through
 * data, so an instance built without json fails on first access.
 */
package jetbrains.youtrack.reports.impl.distribution.flat.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.gap.Column
import jetbrains.youtrack.reports.impl.gap.Report
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.toValuePresentation

open class FlatDistributionReportData(@field:JsonIgnore private val _data: ColumnsDataJson? = null, @field:JsonIgnore private val report: Report<FlatDistributionReportData>? = null) : ReportData() {
  override val id: String
    get() = "flatDistributionReport"

  open val valueType: String
    get() = data.valueType

  /**
   * Every column carries the shared value type and the owning report.
   */
  open val columns: List<Column>
    get() = data.columns.map { Column(data.valueType, it, report) }

  val total: ValuePresentation
    get() = data.total.toValuePresentation(valueType)

  /**
   * Throws when no json was passed, as with the default arguments.
   */
  private val data: ColumnsDataJson
    get() = _data ?: throw NullPointerException("Not initialized with json data")
}
