/*
 * Turns rate report data into a JAXB bean that adds one group per timestamp and the report's
 * from/to range to the base report data bean.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.history.rate.RateReportDataJson
import jetbrains.youtrack.reports.impl.history.rate.XdRateReport

@XmlRootElement(name = "rate")
@XmlType(name = "RateReportDataBean")
class RateReportDataBean(report: XdRateReport, data: RateReportDataJson) : ReportDataBean(report) {
  /**
   * Zips the parallel series by index, so group i takes timestamps[i], positiveSeries[i] and
   * negativeSeries[i]; both series must be at least as long as timestamps, or the indexing throws.
   */
  @XmlElement(name = "groups")
  val groups: List<RateReportGroupBean> = data.timestamps.mapIndexed { i, timestamp ->
    RateReportGroupBean(timestamp.toLong(), data.positiveSeries[i].toInt(), data.negativeSeries[i].toInt())
  }

  @XmlElement(name = "range")
  val range: FixedTimeRangeBean = FixedTimeRangeBean(data.from, data.to)
}
