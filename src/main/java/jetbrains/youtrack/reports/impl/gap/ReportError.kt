/*
 * Wraps XdReportError as an enum-style entity; ReportStatus exposes its error through this type.
 */
package jetbrains.youtrack.reports.impl.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.reports.impl.XdReportError

open class ReportError : EnumXdEntity() {
    override val xdEntity: XdReportError by entityDelegate()
}
