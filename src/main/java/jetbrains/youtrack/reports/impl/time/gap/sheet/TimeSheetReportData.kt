/*
 * Presents time-sheet JSON as report data, reading the wrapped JSON on every access and mapping
 * headers and groups into view objects, so nothing is cached. Built without JSON, the object
 * serves only its id, and every other getter throws.
 */
package jetbrains.youtrack.reports.impl.time.gap.sheet

import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.toValuePresentation
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetDataJson

class TimeSheetReportData(private val _data: TimeSheetDataJson? = null,
                          private val isIssueView: Boolean? = null) : ReportData() {

    override val id: String
        get() = "time_sheet_data"

    val headers: List<TimeSheetHeader>
        get() = data.headers.map { TimeSheetHeader(it) }

    val tooBig: Boolean
        get() = data.tooBig

    val hasIssueView: Boolean
        get() = data.hasIssueView

    val groups: List<TimeSheetGroup>
        get() = data.groups.map { TimeSheetGroup(it, isIssueView) }

    val spentTime: ValuePresentation
        get() = data.spentTime.toValuePresentation()

    private val data: TimeSheetDataJson
        get() = _data ?: throw NullPointerException("Not initialized with json data")
}

/**
 * Formats a number through its decimal string as a Period value, so 90 and 90.0 yield different
 * strings ("90" and "90.0").
 */
fun Number.toValuePresentation(): ValuePresentation =  this.toString().toValuePresentation("Period", true)
