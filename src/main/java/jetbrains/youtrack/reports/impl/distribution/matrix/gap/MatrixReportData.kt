/*
 * Adapts a stored matrix report result and its report into the values shown for it. Each public
 * getter recomputes its value on every access from the raw JSON data, so nothing is cached between
 * reads. Cell counts and the total are turned into presentations using the data's value type.
 * Query strings are exposed as they are, as URLs and as issue queries, all three taken from the
 * same raw query strings.
 */
package jetbrains.youtrack.reports.impl.distribution.matrix.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.youtrack.reports.toIssuesQueries
import jetbrains.youtrack.reports.toQueriesUrls
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.toValuePresentation
import jetbrains.youtrack.reports.impl.distribution.matrix.MatrixReportDataJson
import jetbrains.youtrack.reports.impl.gap.Column
import jetbrains.youtrack.reports.impl.gap.ReportAxis
import jetbrains.youtrack.reports.impl.gap.ReportData

/**
 * Both arguments may be left null. Any getter that needs the missing one then throws
 * NullPointerException, so only an instance built with both can read every property.
 */
open class MatrixReportData(private val _data: MatrixReportDataJson? = null,
                            private val _report: MatrixReport? = null) : ReportData() {
    override val id: String
        get() = "issueReportData"
    val valueType: String
        get() = data.valueType
    /**
     * Each raw axis entry is wrapped in a new Column that shares the data's value type and the
     * report.
     */
    val xcolumns: List<Column>
        get() = this.data.xcolumns.toList().map { Column(this.data.valueType, it, this.report) }
    val ycolumns: List<Column>
        get() = this.data.ycolumns.toList().map { Column(this.data.valueType, it, this.report) }
    val counts: List<List<ValuePresentation>>
        get() = this.data.cells.map { it.map { it.toValuePresentation(data.valueType) } }
    /**
     * Each row array is spread into a new List, so callers get lists rather than arrays.
     */
    val queryStrings: List<List<String?>>
        get() = this.data.queryStrings.map { listOf(*it) }
    /**
     * The !! throws if the report has no x axis set.
     */
    val xfilter: ReportAxis
        get() = this.report.xaxis!!
    val yfilter: ReportAxis
        get() = this.report.yaxis!!
    /**
     * Built on each read by passing the raw query strings to the report entity.
     */
    val queryUrls: List<List<String?>>
        get() {
            val toQueriesUrls = this.report.xdEntity.toQueriesUrls(this.data.queryStrings)
            return toQueriesUrls.map { listOf(*it) }
        }
    val issuesQueries: List<List<String?>>
        get() {
            val toIssuesQueries = this.report.xdEntity.toIssuesQueries(this.data.queryStrings)
            return toIssuesQueries.map { listOf(*it) }
        }
    val total: ValuePresentation
        get() = this.data.total.toValuePresentation(this.data.valueType)
    val tooBig: Boolean
        get() = this.data.tooBig

    /**
     * Kept out of Jackson output. Reading it without JSON data throws instead of returning null.
     */
    @get:JsonIgnore
    private val data: MatrixReportDataJson
        get() = this._data ?: throw NullPointerException("Not initialized with json data")

    @get:JsonIgnore
    private val report: MatrixReport
        get() = this._report ?: throw NullPointerException("Not initialized with report")
}
