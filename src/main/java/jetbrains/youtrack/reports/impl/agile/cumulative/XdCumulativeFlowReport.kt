/*
 * Defines the persistent base for cumulative flow reports, whose data is
 * CumulativeFlowReportDataJson and whose type string is always "cumulativeFlow". Subclasses supply
 * the field prototype, series index, column labels and colours, issue query, optional aggregation
 * field and the period covered.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportEntityType

import kotlinx.dnq.query.XdQuery

abstract class XdCumulativeFlowReport(entity: Entity) : XdReport<CumulativeFlowReportDataJson>(entity) {

    abstract val xLabel: String

    /**
     * Registers the entity type under the name "CumulativeFlowReport".
     */
    companion object : XdReportEntityType<CumulativeFlowReportDataJson, XdCumulativeFlowReport>("CumulativeFlowReport")

    abstract val customFieldPrototype: XdCustomFieldPrototype

    abstract val seriesIndex: Map<String, Int>

    abstract val columnPresentations: List<String>

    abstract val columnColors: List<IndexedPallet>

    abstract val issues: XdQuery<XdIssue>

    /**
     * May be null, so callers must handle a missing aggregation field.
     */
    abstract val aggregationField: IField?

    override val type: String = "cumulativeFlow"

    /**
     * Given the current time, returns the DatePeriod that the report covers.
     */
    abstract fun datePeriod(now: Long): DatePeriod
}
