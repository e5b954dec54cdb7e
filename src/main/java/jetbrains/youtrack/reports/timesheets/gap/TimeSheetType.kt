/*
 * Exposes the persistent time sheet type as a REST enum entity backed by its stored entity.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheetType

open class TimeSheetType : EnumXdEntity() {
    override val xdEntity: XdTimeSheetType by entityDelegate()
}
