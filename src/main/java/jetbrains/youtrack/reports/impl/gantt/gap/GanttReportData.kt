/*
 * Holds the computed Gantt data under the fixed id "ganttData". It has the report's start, end and
 * duration values in stored long and integer properties, and a task list.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import java.util.LinkedList

import jetbrains.gap.resource.metadata.StoredPropertyDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.youtrack.reports.impl.gap.ReportData

open class GanttReportData : ReportData() {
    override val id: String
        get() = "ganttData"

    var reportStartDate: Long by long()
    var reportEndDate: Long by long()
    var reportActualEndDate: Long by long()
    var reportDurationMinutes: Int by integer()
    var reportActualDurationMinutes: Int by integer()
    /**
     * Plain field that no stored-property delegate backs. It starts as an empty LinkedList, which
     * callers fill.
     */
    open val tasks: MutableList<GanttTask> = LinkedList()
}

/**
 * Each stored value is cast to Number and passed through toInt, so a stored Long 7L reads back as
 * 7.
 */
fun integer_nullable() = StoredPropertyDelegate<Int?>({ (it as Number).toInt() })
