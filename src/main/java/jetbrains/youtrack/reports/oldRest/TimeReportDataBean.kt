/*
 * Turns a time report and its computed view into the timeReportData element. The grouping name
 * comes from the report, while the totals come from the view and become period presentations. Each
 * group of the view is wrapped in a TimeReportGroupBean, which wraps its own lines, so the whole
 * tree is built eagerly in the constructor.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView
import jetbrains.youtrack.reports.impl.time.simple.XdTimeReport
import jetbrains.youtrack.timetracking.toTimePeriod

@XmlRootElement(name = "timeReportData")
@XmlType(name = "TimeReportDataBean")
class TimeReportDataBean(report: XdTimeReport, reportDto: TimeReportDataView, perUser: Boolean) : ReportDataBean(report) {

    @XmlAttribute(name = "groupBy")
    val groupBy = report.groupingName

    @XmlAttribute(name = "estimation")
    val estimation = reportDto.estimation.toTimePeriod().toPeriodPresentation()

    @XmlAttribute(name = "duration")
    val duration = reportDto.spentTime.toTimePeriod().toPeriodPresentation()

    @XmlElement(name = "groups")
    val groups = reportDto.groups.map { TimeReportGroupBean(it) }

    /**
     * Copied from the constructor argument, not read from the report or the view, so the caller
     * decides this flag.
     */
    @XmlAttribute(name = "perUser")
    val perUser = perUser
}
