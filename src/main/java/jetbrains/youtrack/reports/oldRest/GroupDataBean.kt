/*
 * Wraps one grouped result as an XML group element, copying the presentation and values from the
 * source GroupJson when the bean is built.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.elka.GroupJson

@XmlRootElement(name = "group")
@XmlType(name = "GroupDataBean")
internal class GroupDataBean(group: GroupJson) {
    @XmlElement(name = "presentation")
    val presentation = group.presentation

    @XmlElement(name = "values")
    val values = group.values
}
