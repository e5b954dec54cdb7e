/*
 * Holds the display settings of one chart series, a name, a color and a bar value, each nullable,
 * and serialized by JAXB as a settings element.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "settings")
@XmlType(name = "SeriesSettingsBean")
class SeriesSettingsBean(@XmlElement(name = "name") val name: String? = null,
                         @XmlElement(name = "color") val color: Int? = null,
                         @XmlElement(name = "bar") val bar: Int? = null)
