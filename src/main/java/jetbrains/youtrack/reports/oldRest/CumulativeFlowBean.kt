/*
 * Copies a cumulative flow report into a JAXB bean in init. The bean holds the axis labels, the
 * column names with their color indexes, per-date samples and the report's time zone.
 */
package jetbrains.youtrack.reports.oldRest

import java.util.TimeZone

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.agile.cumulative.CumulativeFlowReportDataJson
import jetbrains.youtrack.reports.impl.agile.cumulative.XdCumulativeFlowReport

@XmlRootElement(name = "cumulativeFlow")
@XmlType(name = "CumulativeFlowBean")
internal class CumulativeFlowBean(report: XdCumulativeFlowReport, data: CumulativeFlowReportDataJson) : ReportDataBean(report) {
    @XmlElement(name = "xlabel")
    val xlabel: String

    @XmlElement(name = "ylabel")
    val ylabel: String

    @XmlElement(name = "name")
    val name: List<String>

    @XmlElement(name = "color")
    val color: List<Int>

    @XmlElement(name = "sample")
    val sample: List<CumulativeFlowDateDistribution>

    @XmlElement(name = "timezone")
    val timezone: TimeZone

    init {
        xlabel = data.xlabel
        ylabel = data.ylabel

        name = data.columnNames
        // Only each column color's numeric index is emitted, not the color itself.
        color = data.columnColors.map { it.index }

        // data.convert turns the samples into pairs of a date label and its value strings, and
        // each pair becomes one series element.
        sample = data.convert(data.samples).map{ CumulativeFlowDateDistribution(it.first, it.second) }

        timezone = data.findZone().toTimeZone()
    }
}
