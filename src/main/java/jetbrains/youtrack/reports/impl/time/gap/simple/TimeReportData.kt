/*
 * Presents a time-report data view as report data, recomputing every value from the view on each
 * read; without a view, only id works.
 */
package jetbrains.youtrack.reports.impl.time.gap.simple

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.reports.impl.DurationValuePresentation
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.time.simple.TimeReportDataView

class TimeReportData(private val _data: TimeReportDataView? = null) : ReportData() {

    override val id: String
        get() = "time_data"

    val line: String?
        get() = data.lineFactoryId

    val estimation: DurationValuePresentation
        get() = DurationValuePresentation(data.estimation)

    val duration: DurationValuePresentation
        get() = DurationValuePresentation(data.spentTime)

    val totalDuration: DurationValuePresentation
        get() = DurationValuePresentation(data.totalSpentTime)

    /**
     * Each group receives the whole view as context, not only its own slice.
     */
    val groups: List<TimeReportGroup>
        get() = data.groups.map { TimeReportGroup(it, data) }

    /**
     * Each map entry becomes one WorkTypeDuration that keeps its key, with the value converted by
     * toInt.
     */
    val typeDurations: List<WorkTypeDuration>
        get() = data.typeDurations.map { WorkTypeDuration(it.key, it.value.toInt()) }

    val fieldNames: List<String>
        get() = data.fieldNames

    /**
     * Hidden from Jackson so the raw view is not emitted alongside the presented values.
     */
    @get:JsonIgnore
    private val data: TimeReportDataView
        get() = _data ?: throw NullPointerException("Not initialized with view data")
}
