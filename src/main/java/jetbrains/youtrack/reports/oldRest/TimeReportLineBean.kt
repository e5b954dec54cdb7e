/*
 * Serializes one row of a time report as a reportLine element. It holds the user, the issue,
 * formatted spent and estimated periods, and the group name, with the time per work type emitted
 * as WorkTypeDuration children.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.mps.webr.runtime.uri.QueryParameter
import jetbrains.youtrack.reports.impl.time.simple.TimeReportLineView
import jetbrains.youtrack.timetracking.toTimePeriod

import webr.framework.url.UrlUtil

@XmlRootElement(name = "reportLine")
@XmlType(name = "TimeReportLineBean")
class TimeReportLineBean(line: TimeReportLineView) {

    @XmlAttribute(name = "userName")
    val userName = line.userVisibleName

    @XmlAttribute(name = "issueId")
    val issueId = line.issueId

    /**
     * Built only when the line has an issue id, from the Issue HTML template with issueId passed
     * as its query parameter. Without an id, the value is null and JAXB writes no attribute.
     */
    @XmlAttribute(name = "issueUrl")
    val issueUrl: String? = line.issueId?.let { UrlUtil.getHtmlTemplateUri("Issue", "issueId", arrayOf(QueryParameter("issueId", it))) }

    @XmlAttribute(name = "issueSummary")
    val issueSummary = line.issueSummary

    @XmlAttribute(name = "duration")
    val duration = line.duration.toTimePeriod().toPeriodPresentation()

    @XmlAttribute(name = "estimation")
    val estimation = line.estimation.toTimePeriod().toPeriodPresentation()

    @XmlAttribute(name = "groupName")
    val groupName = line.groupName

    /**
     * Each map entry becomes one child; the value goes through toInt because WorkTypeDuration
     * takes an Int.
     */
    @XmlElement(name = "typeDurations")
    val typeDurations = line.typeDurations.map { WorkTypeDuration(it.key, it.value.toInt()) }
}
