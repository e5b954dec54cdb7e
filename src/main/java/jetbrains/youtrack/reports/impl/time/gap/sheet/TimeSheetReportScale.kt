/*
 * Binds a time-sheet scale enum value to its stored entity so reports can link to it.
 */
package jetbrains.youtrack.reports.impl.time.gap.sheet

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.reports.impl.time.sheet.XdTimeSheetReportScale

class TimeSheetReportScale: EnumXdEntity() {
    override val xdEntity: XdTimeSheetReportScale by entityDelegate()
}
