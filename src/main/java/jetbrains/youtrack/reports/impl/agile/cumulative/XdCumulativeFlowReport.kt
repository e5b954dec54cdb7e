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

    abstract fun getXLabel(): String

    companion object : XdReportEntityType<CumulativeFlowReportDataJson, XdCumulativeFlowReport>("CumulativeFlowReport")

    abstract val customFieldPrototype: XdCustomFieldPrototype

    abstract fun getSeriesIndex(): MutableMap<String, Int>

    abstract fun getColumnPresentations(): MutableList<String>

    abstract fun getColumnColors(): MutableList<IndexedPallet>

    abstract fun getIssues(): XdQuery<XdIssue>

    abstract fun getAggregationField(): IField?

    override val type: String = "cumulativeFlow"

    abstract fun datePeriod(now: Long): DatePeriod
}
