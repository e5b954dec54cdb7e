/*
 * Builds the XML data for a matrix report from MatrixReportDataJson, computing everything once at
 * construction. Total, column sizes and cells all pass through the same valueType formatting. Both
 * column lists are scoped to the report's projects.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.youtrack.reports.impl.distribution.matrix.MatrixReportDataJson
import jetbrains.youtrack.reports.impl.distribution.matrix.XdMatrixReport
import jetbrains.youtrack.reports.toIssuesQueries
import jetbrains.youtrack.reports.toQueriesUrls

@XmlRootElement(name = "reportData")
@XmlType(name = "MatrixReportDataBean")
internal class MatrixReportDataBean(report: XdMatrixReport, data: MatrixReportDataJson) : ReportDataBean(report) {
    @XmlElement(name = "xfilter")
    val xfilter = data.xfilter
    @XmlElement(name = "yfilter")
    val yfilter = data.yfilter
    @XmlElement(name = "total")
    val total = data.total.toValuePresentation(data.valueType)

    @XmlElement(name = "xcolumns")
    val xcolumns = data.xcolumns.map { MatrixReportColumnBean(it, report.projects, data.valueType) }

    @XmlElement(name = "ycolumns")
    val ycolumns = data.ycolumns.map { MatrixReportColumnBean(it, report.projects, data.valueType) }

    /**
     * Keeps the row-by-row shape of cells, so a grid of r rows with c values each becomes r lists
     * of c formatted values.
     */
    @XmlElement(name = "counts")
    val counts = data.cells.map { it.map { it.toValuePresentation(data.valueType) } }

    /**
     * URLs and issue queries are both derived by the report from the same queryStrings.
     */
    @XmlElement(name = "queryUrls")
    val queryUrls = report.toQueriesUrls(data.queryStrings)

    @XmlElement(name = "issuesQueries")
    val issuesQueries = report.toIssuesQueries(data.queryStrings)

    /**
     * The class never assigns it and its setter is private, so it serializes as 0.
     */
    @XmlElement(name = "omitted")
    var omitted = 0
        private set
}
