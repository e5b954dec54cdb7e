/*
 * Presents one TimeSheetHeaderJson tick as a read-only entity. Every property dereferences tick
 * with !!, so a header built with the default null throws NullPointerException when read.
 */
package jetbrains.youtrack.reports.impl.time.gap.sheet

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetHeaderJson

class TimeSheetHeader(
        private val tick: TimeSheetHeaderJson? = null
) : Entity() {
    /**
     * Every header shares this constant id.
     */
    override val id: String get() = "time_sheet_header"
    val start: Long get() = tick!!.start
    val end: Long get() = tick!!.end

    val spentTime: ValuePresentation get() = tick!!.spentTime.toValuePresentation()

    val holiday: Boolean get() = tick!!.holiday

    override fun isAccessible(): Boolean = true
}
