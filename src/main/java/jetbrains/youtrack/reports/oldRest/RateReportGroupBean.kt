/*
 * Immutable value for one rate-report group, written as XML attributes: its timestamp with the
 * positive and negative figures for that point.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "groups")
@XmlType(name = "RateReportGroupBean")
data class RateReportGroupBean(
  @XmlAttribute(name = "timestamp") val timestamp: Long,
  @XmlAttribute(name = "positive") val positive: Int,
  @XmlAttribute(name = "negative") val negative: Int
)
