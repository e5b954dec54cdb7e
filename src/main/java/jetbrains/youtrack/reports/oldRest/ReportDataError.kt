/*
 * Report data bean for a failed calculation, carrying the error's enum constant name and the error
 * message taken from the report.
 */
package jetbrains.youtrack.reports.oldRest

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import javax.xml.bind.annotation.XmlAttribute
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.XdReport

@XmlRootElement(name = "reportDataError")
@XmlType(name = "ReportDataError")
class ReportDataError(report: XdReport<*>) : ReportDataBean(report) {
  @XmlAttribute(name = "reportError")
  val reportError = report.error?.entity?.let {
    PrimitiveAssociationSemantics.get(it, "__ENUM_CONST_NAME__", String::class.java, null) as String?
  }

  @XmlAttribute(name = "errorMessage")
  val errorMessage = report.errorMessage
}
