/*
 * Request parameters for flat reports, adding an optional presentation string, left null when
 * absent, to the inherited ReportParameters fields.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "parameters")
@XmlType(name = "FlatReportParameters")
internal class FlatReportParameters(
        @XmlElement(name = "presentation")
        var presentation: String? = null) : ReportParameters()
