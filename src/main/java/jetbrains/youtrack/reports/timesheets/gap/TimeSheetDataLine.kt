/*
 * Adapts a temporary time sheet line into a read-only resource whose cells expose that line's work
 * items as IssueWorkItem objects.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.timesheets.TempTimeSheetLine
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

open class TimeSheetDataLine() : DelegateProvider<TimeSheetDataLine>() {
    override fun isAccessible(): Boolean = true

    override val id: String
        get() = "cell"
    /**
     * Wraps each cell's entities with XodusDatabase.wrap. A missing line yields null cells, and a
     * null cell stays null.
     */
    val cells: List<List<IssueWorkItem>?>? by readOnlyDelegate<List<List<IssueWorkItem>?>?> {
        line?.cells?.map { it?.map { XodusDatabase.wrap(IssueWorkItem::class.java, it.entity) } }
    }

    private var line: TempTimeSheetLine? = null

    constructor(line: TempTimeSheetLine) : this() {
        this.line = line
    }
}
