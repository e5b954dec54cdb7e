/*
 * Builds the JAXB view of a report's metadata, reading every attribute once at construction from
 * the report entity, the logged-in user and the calculation service. Because own, pinned and
 * lastCalculated depend on the current user, the same report yields different beans for different
 * viewers. XmlSeeAlso registers the ReportWithDataBean subclass so JAXB can marshal it through
 * this type.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlSeeAlso
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.smartadmin.rest.UserGroupRef
import jetbrains.mps.baseLanguage.dates.runtime.DateTimeOperations
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.dates.DateFormats
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.reportsCalculationService
import kotlinx.dnq.query.firstOrNull

@XmlRootElement(name = "report")
@XmlType(name = "ReportBean")
@XmlSeeAlso(ReportWithDataBean::class)
open class ReportBean(report: XdReport<*>) {
  @XmlAttribute(name = "id")
  val id = report.xdId

  @XmlAttribute(name = "name")
  val name = report.name

  @XmlAttribute(name = "type")
  val type = report.type

  /**
   * True only when the report's owner is the logged-in user.
   */
  @XmlAttribute(name = "own")
  val own = report.owner == xdLoggedInUser

  @XmlAttribute(name = "owner")
  val owner = report.owner.visibleName

  @XmlAttribute(name = "pinned")
  val pinned = report.isPinned(xdLoggedInUser)

  @XmlAttribute(name = "ownerLogin")
  val ownerLogin = report.owner.login

  /**
   * Only the first visible-to group is exposed; with no groups the attribute is null.
   */
  @XmlAttribute(name = "visibleTo")
  val visibleTo = report.visibleToGroups.firstOrNull()?.let { UserGroupRef(it.entity) }

  @XmlAttribute(name = "invalidationInterval")
  val invalidationInterval = report.invalidationInterval

  @XmlAttribute(name = "state")
  val state = report.state.name

  /**
   * Null when the report has no calculation time; otherwise it is converted to the current user's
   * time zone and printed with the optimal formatter in the localizer's locale.
   */
  @XmlAttribute(name = "lastCalculated")
  val lastCalculated: String? = report.lastCalculated?.let { lastCalculated ->
    DateTimeOperations.print(
      DateTimeOperations.convert(lastCalculated, currentUser.generalProfile.timeZone),
      DateFormats.getFormatter("optimal"),
      localizer.locale
    )
  }

  /**
   * Progress is read from the calculation service when the bean is built, so it is a snapshot of
   * that moment.
   */
  @XmlAttribute(name = "progress")
  val progress = reportsCalculationService.progressOf(report)
}
