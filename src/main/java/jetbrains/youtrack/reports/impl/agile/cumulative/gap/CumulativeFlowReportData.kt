/*
 * Exposes a cumulative flow chart's axis labels, column names, colours, value type and dated
 * samples. Each is read from a wrapped CumulativeFlowReportDataJson. Every getter goes through the
 * private data property, so an instance built without JSON fails on its first read, not at
 * construction.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.reports.impl.toValuePresentation
import jetbrains.youtrack.reports.impl.agile.cumulative.CumulativeFlowReportDataJson
import jetbrains.youtrack.reports.impl.gap.ReportData

@Suppress("UNUSED_PARAMETER", "ClassName")
@JvmDefaultWithCompatibility
open class CumulativeFlowReportData(@JsonIgnore private val _data: CumulativeFlowReportDataJson? = null) : ReportData() {

    override val id: String
        get() {
            return "cumulativeFlowData"
        }

    open val xlabel: String
        get() {
            return data.xlabel
        }

    open val ylabel: String
        get() {
            return data.ylabel
        }

    open val names: List<String>
        get() {
            return data.columnNames
        }

    open val colors: List<Int>
        get() {
            // Only each colour's palette index is sent, matching the index BundleElementWithColor
            // stores.
            return data.columnColors.map { it.index }
        }

    open val valueType: String
        get() {
            return data.valueType
        }

    open val sample: List<CumulativeFlowDateDistribution>
        get() {
            // convert yields pairs of a date and its values. Each value is formatted with the
            // report's valueType and grouped into one CumulativeFlowDateDistribution per date.
            return data.convert(data.samples).map { CumulativeFlowDateDistribution(it.first, it.second.map { it.toValuePresentation(_data!!.valueType) }) }
        }

    private val data: CumulativeFlowReportDataJson
        /**
         * Hidden from JSON so the raw wrapper is never serialised alongside the derived fields.
         */
        @JsonIgnore get() = _data ?: throw NullPointerException("Not initialized with json data")
}
