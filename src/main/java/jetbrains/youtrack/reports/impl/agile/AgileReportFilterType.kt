/*
 * Enum-style entity whose persistent entity comes from a delegate to XdAgileReportFilterType.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class AgileReportFilterType : EnumXdEntity() {
    override val xdEntity by entityDelegate<XdAgileReportFilterType>()
}
