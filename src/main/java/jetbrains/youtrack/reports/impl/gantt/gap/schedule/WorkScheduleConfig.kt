/*
 * Abstract base for a Gantt report's work schedule settings, tied through the report property to
 * its parent report, which decides both the access and the update checks.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.schedule

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.parent_wrapper
import jetbrains.youtrack.reports.impl.gantt.XdWorkScheduleConfig
import jetbrains.youtrack.reports.impl.gantt.gap.GanttReport

abstract class WorkScheduleConfig : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdWorkScheduleConfig>()

    var report: GanttReport? by nullableDelegate { parent_wrapper(GanttReport::class.java, XdWorkScheduleConfig::report) }

    /**
     * Throws when no parent report is set, since the non-null assertion fails on null; canUpdate
     * below has the same precondition.
     */
    override fun isAccessible(): Boolean = report!!.canAccess()
    override fun canUpdate(): Boolean = report!!.canUpdate()
}
