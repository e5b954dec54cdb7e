/*
 * Base JAXB type for report data; it declares no fields, and XmlSeeAlso registers the
 * ReportDataError subclass for marshalling.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlSeeAlso
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.XdReport

@XmlRootElement(name = "reportData")
@XmlType(name = "ReportDataBean")
@XmlSeeAlso(ReportDataError::class)
open class ReportDataBean(report: XdReport<*>) {
}
