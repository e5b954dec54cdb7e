/*
 * Serializes one group of a time report as a denormalizedItem element. It carries the group's
 * formatted duration and estimation totals, and each of its lines is wrapped in a
 * TimeReportLineBean.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.time.simple.TimeReportGroupView
import jetbrains.youtrack.timetracking.toTimePeriod

@XmlRootElement(name = "denormalizedItem")
@XmlType(name = "TimeReportGroupBean")
class TimeReportGroupBean(group: TimeReportGroupView) {

    /**
     * Chosen in order. A linked issue gives its readable id and summary joined by a space.
     * Otherwise a linked user gives its visible name and postfix joined by a space, with nulls
     * dropped. Otherwise the group's own name is used.
     */
    @XmlAttribute(name = "name")
    val name: String = group.meta.linkedIssue?.let { "${it.idReadable} ${it.summary}" }
        ?: group.meta.linkedUser?.let { listOfNotNull(it.visibleName, it.postfix).joinToString(" ") }
        ?: group.name

    @XmlAttribute(name = "duration")
    val duration = group.duration.toTimePeriod().toPeriodPresentation()

    @XmlAttribute(name = "estimation")
    val estimation = group.estimation.toTimePeriod().toPeriodPresentation()

    @XmlElement(name = "lines")
    val lines = group.lines.map { TimeReportLineBean(it) }
}
