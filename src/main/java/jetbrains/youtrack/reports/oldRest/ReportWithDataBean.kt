/*
 * Full report bean that extends the report's metadata with its parameters, current data and old
 * data, each of which may be null.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.XdReport

@XmlRootElement(name = "report")
@XmlType(name = "ReportWithDataBean")
class ReportWithDataBean(report: XdReport<*>, @XmlElement(name = "parameters") val parameters: ReportParameters?,
                         @XmlElement(name = "reportData") val reportData: ReportDataBean?,
                         @XmlElement(name = "oldData") val oldData: ReportDataBean?) : ReportBean(report)
