/*
 * Wraps rate report JSON and presents it as a range entity and a list of groups, one group per
 * timestamp.
 */
package jetbrains.youtrack.reports.impl.history.rate.gap

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.reports.impl.gap.ReportData
import jetbrains.youtrack.reports.impl.history.rate.RateReportDataJson

open class RateReportData : ReportData {
    @JsonIgnore
    private val _data: RateReportDataJson?

    constructor(_data: RateReportDataJson? = null) : super() {
        this._data = _data
    }

    override val id: String
        get() = "rateData"

    open val range: DataRange
        get() = DataRange(data.from, data.to)

    /**
     * Pairs each timestamp with the positive and negative series values at the same index. Both
     * series must be at least as long as timestamps.
     */
    open val groups: List<RateReportGroup>
        get() = data.timestamps.mapIndexed { i, timestamp ->
            RateReportGroup(timestamp, data.positiveSeries[i], data.negativeSeries[i])
        }

    /**
     * Reading range or groups throws when the object was built without JSON.
     */
    @get:JsonIgnore
    private val data: RateReportDataJson
        get() = _data ?: throw NullPointerException("Not initialized with json data")
}
