/*
 * XML payload for a flat distribution report: the base report fields plus one column element per
 * data column.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson

@XmlRootElement(name = "reportData")
@XmlType(name = "FlatDistributionDataBean")
internal class FlatDistributionDataBean(report: XdReport<*>, data: ColumnsDataJson) : ReportDataBean(report) {
    /**
     * Each column is scoped to the report's projects and formatted by the shared value type.
     */
    @XmlElement(name = "xcolumns")
    val xcolumns = data.columns.map { MatrixReportColumnBean(it, report.projects, data.valueType) }
}
