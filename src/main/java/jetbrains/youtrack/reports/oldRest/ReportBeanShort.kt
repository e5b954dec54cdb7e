/*
 * A reduced report bean, written as a timeReport element, with only identity, name, type, and
 * ownership and pinning as seen by the logged-in user.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.reports.impl.XdReport

@XmlRootElement(name = "timeReport")
@XmlType(name = "ReportBeanShort")
class ReportBeanShort(report: XdReport<*>) {
  @XmlAttribute(name = "id")
  val id = report.xdId

  @XmlAttribute(name = "name")
  val name = report.name

  @XmlAttribute(name = "type")
  val type = report.type

  /**
   * Compares the owner with the logged-in user, so the value depends on who makes the request.
   */
  @XmlAttribute(name = "own")
  val own = report.owner == xdLoggedInUser

  @XmlAttribute(name = "owner")
  val owner = report.owner.visibleName

  @XmlAttribute(name = "pinned")
  val pinned = report.isPinned(xdLoggedInUser)

}
