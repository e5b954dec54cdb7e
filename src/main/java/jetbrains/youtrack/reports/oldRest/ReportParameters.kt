/*
 * Mutable JAXB bean for the parameters common to all report types; every field defaults to null,
 * so an instance can be created empty and filled in afterwards.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.rest.ProjectShort

@XmlRootElement(name = "parameters")
@XmlType(name = "ReportParameters")
open class ReportParameters(
  @XmlElement(name = "projects") var projects: List<ProjectShort>? = null,
  @XmlElement(name = "query") var query: String? = null,
  @XmlElement(name = "queryUrl") var queryUrl: String? = null,
  @XmlElement(name = "issuesQuery") var issuesQuery: String? = null
)
