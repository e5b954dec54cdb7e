/*
 * Exposes a stored report result as the series names and data groups of the
 * "customDistributionReport" report, read from the optional JSON data.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.reports.impl.elka.ElkaReportDataJson
import jetbrains.youtrack.reports.impl.gap.ReportData

open class ElkaReportData(private val _data: ElkaReportDataJson? = null) : ReportData() {
  override val id
    get() = "customDistributionReport"

  /**
   * Both series and groups read through data, so using them on an instance built without JSON
   * throws NullPointerException.
   */
  open val series: List<String> by readOnlyDelegate { data.serieses.toList() }
  open val groups: List<DistributionReportDataGroup> by readOnlyDelegate {
    data.groups.map { DistributionReportDataGroup(it) }
  }

  /**
   * Kept out of Jackson output by JsonIgnore; fails fast with NullPointerException when _data is
   * null.
   */
  @get:JsonIgnore private val data
    get() = _data ?: throw NullPointerException("Not initialized with json data")
}
