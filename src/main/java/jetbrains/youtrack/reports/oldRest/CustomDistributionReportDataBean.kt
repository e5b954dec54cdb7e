/*
 * Wraps a custom distribution report's computed data as an XML "reportData" element. At
 * construction it converts each GroupJson into a GroupDataBean, keeping the groups in order.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.elka.ElkaReportDataJson
import jetbrains.youtrack.reports.impl.elka.GroupJson
import jetbrains.youtrack.reports.impl.elka.XdElkaReport

@XmlRootElement(name = "reportData")
@XmlType(name = "CustomDistributionReportDataBean")
internal class CustomDistributionReportDataBean(report: XdElkaReport,
                                       data: ElkaReportDataJson
) : ReportDataBean(report) {
    @XmlElement(name = "groups")
    val groups: List<GroupDataBean> = data.groups.map { groupData: GroupJson -> GroupDataBean(groupData) }
}
