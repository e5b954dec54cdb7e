/*
 * One burndown chart sample for XML output: a time label string paired with its value as a Float.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "point")
@XmlType(name = "BurndownPoint")
internal data class BurndownPoint (
    @XmlElement(name = "time") val time: String,
    @XmlElement(name = "value") val value: Float
)
