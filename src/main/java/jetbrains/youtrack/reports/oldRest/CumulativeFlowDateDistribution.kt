/*
 * One cumulative flow sample for XML output: a date label with its values, kept as strings and
 * written as a series element.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "series")
@XmlType(name = "CumulativeFlowDateDistribution")
data class CumulativeFlowDateDistribution(
    @XmlElement(name = "date") val date: String,
    @XmlElement(name = "values") val values: List<String>
)
