/*
 * Converts one column of distribution data into an XML column element. It copies the display
 * fields and computes the query links and a formatted size once, when the bean is built.
 */
package jetbrains.youtrack.reports.oldRest

import javax.xml.bind.annotation.XmlElement
import javax.xml.bind.annotation.XmlRootElement
import javax.xml.bind.annotation.XmlType

import jetbrains.charisma.smartui.watchFolder.SpecialFolders
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.reports.impl.distribution.ColumnJson

import kotlinx.dnq.query.XdQuery

@XmlRootElement(name = "column")
@XmlType(name = "MatrixReportColumnBean")
internal class MatrixReportColumnBean(column: ColumnJson, projects: XdQuery<XdProject>, valueType: String) {
    @XmlElement(name = "name")
    val name = column.displayName

    /**
     * Both query fields take the same project set and column query string as input: one yields a
     * URL, the other a full query.
     */
    @XmlElement(name = "queryUrl")
    val queryUrl = SpecialFolders.getUrl(projects.entityIterable, column.queryString)

    @XmlElement(name = "issuesQuery")
    val issuesQuery = SpecialFolders.getFullQuery(projects.entityIterable, column.queryString)

    /**
     * Size is rendered according to valueType rather than emitted as the raw column number.
     */
    @XmlElement(name = "size")
    val size = column.size.toValuePresentation(valueType)
    @XmlElement(name = "index")
    val index = column.index

    @XmlElement(name = "colorIndex")
    val colorIndex = column.colorIndex

    @XmlElement(name = "avatarUrl")
    val avatarUrl = column.avatarUrl
}
