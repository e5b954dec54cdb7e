/*
 * Base XML axis descriptor that carries only a type name. XmlSeeAlso registers the period subtype
 * so JAXB can marshal it as well.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlSeeAlso
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "axisType")
@XmlType(name = "AxisTypeBean")
@XmlSeeAlso(AxisPeriodTypeBean::class)
internal open class AxisTypeBean(@XmlElement(name = "name") val name: String)
