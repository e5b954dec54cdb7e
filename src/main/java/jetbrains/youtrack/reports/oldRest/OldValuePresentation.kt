/*
 * Pairs a numeric value with its display text, serialized by JAXB as a line element.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "line")
@XmlType(name = "ValuePresentation")
class OldValuePresentation(val value: Number, val presentation: String)
