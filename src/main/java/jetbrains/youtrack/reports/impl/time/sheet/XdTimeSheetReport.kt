/*
 * Defines the persistent time-sheet report entity. It adds a scale link to the shared time-report
 * base and limits grouping to three types. It also asks for recalculation when the scale changes.
 */
package jetbrains.youtrack.reports.impl.time.sheet

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.time.XdAbstractTimeReport
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType

import kotlinx.dnq.xdLink1
import kotlinx.dnq.util.hasChanges

class XdTimeSheetReport(entity: Entity) : XdAbstractTimeReport<TimeSheetDataJson>(entity) {

    companion object : XdReportEntityType<TimeSheetDataJson, XdTimeSheetReport>("TimeSheetReport")

    var scale by xdLink1(XdTimeSheetReportScale)

    override val supportedGroupings: Set<XdTimeReportGroupType>
        get() = hashSetOf(
                XdTimeReportGroupType.WORK_AUTHOR,
                XdTimeReportGroupType.WORK_TYPE,
                XdTimeReportGroupType.PARENT_ISSUE
        )

    /**
     * A report needs recalculation when the base report says so, or when the scale link has
     * changes.
     */
    override fun requiresRecalculation() = super.requiresRecalculation() || hasChanges(XdTimeSheetReport::scale)

    override fun constructor() {
        super.constructor()
        /**
         * New reports start with the DAY scale, after the base constructor has run.
         */
        scale = XdTimeSheetReportScale.DAY
    }

}
