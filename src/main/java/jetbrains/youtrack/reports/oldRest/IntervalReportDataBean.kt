/*
 * Turns interval report data into XML on top of the base report fields, with one groups element
 * per timestamp.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.history.interval.IntervalReportDataJson
import jetbrains.youtrack.reports.impl.history.interval.XdAbstractIntervalReport

@XmlRootElement(name = "intervalReport")
@XmlType(name = "IntervalReportDataBean")
internal class IntervalReportDataBean(report: XdAbstractIntervalReport, json: IntervalReportDataJson)
    : ReportDataBean(report) {
    /**
     * The sequences are read in parallel by index, so each needs at least as many entries as
     * timestamps. For example, three timestamps give three groups, and each group takes element i
     * of every sequence.
     */
    @XmlElement(name = "groups")
    val groups = json.timestamps.mapIndexed { i, timestamp -> IntervalReportGroupBean(timestamp, json.maxs[i], json.avgs[i], json.mins[i],
            json.mmxs[i], json.mvgs[i], json.positive[i], json.negative[i]) }
}
