/*
 * Report parameters for a time report, adding one mutable perUserAvailable flag to whatever
 * ReportParameters already carries.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

@XmlRootElement(name = "parameters")
@XmlType(name = "TimeReportParameters")
class TimeReportParameters(
    @XmlElement(name = "perUserAvailable") var perUserAvailable: Boolean
) : ReportParameters()
