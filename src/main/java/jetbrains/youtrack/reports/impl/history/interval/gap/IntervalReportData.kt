/*
 * Wraps the JSON result of an interval report and presents it as a list of IntervalDataGroup
 * objects, one per timestamp.
 */
package jetbrains.youtrack.reports.impl.history.interval.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.history.interval.IntervalReportDataJson

open class IntervalReportData(private val _data: IntervalReportDataJson? = null) : ReportData() {

    override val id get() = "intervalReportData"

    /**
     * Throws when the object was built without JSON, so reading groups on a default instance
     * fails.
     */
    @get:JsonIgnore
    private val data: IntervalReportDataJson get() = _data ?: throw NullPointerException("Not initialized with json data")

    /**
     * Group i takes index i from every array. For example, two timestamps give two groups, and
     * each other array needs at least that many entries or indexing throws.
     */
    open val groups: List<IntervalDataGroup> get() = data.timestamps.mapIndexed { i, item -> IntervalDataGroup(timestamp = item, max = data.maxs[i], avg = data.avgs[i], min = data.mins[i], mmx = data.mmxs[i], mvg = data.mvgs[i], positive = data.positive[i], negative = data.negative[i]) }
}
