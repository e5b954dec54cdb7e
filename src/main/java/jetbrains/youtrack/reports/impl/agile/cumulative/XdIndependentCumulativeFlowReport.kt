/*
 * Holds the settings of a standalone cumulative flow report: a required time range, a custom field
 * prototype, a set of colored series and an optional aggregation policy. The stored range supplies
 * both the date period and findRange, and the issues come from the reports service. Column
 * presentations, colors and the series index are all built from distinctSeries, so all three share
 * one order. That order drops series whose field is not in a readable project's bundle and merges
 * case-insensitive duplicates.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.impl.RangeReport
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange
import jetbrains.youtrack.reports.impl.XdAggregationPolicy
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

class XdIndependentCumulativeFlowReport(entity: Entity) : XdCumulativeFlowReport(entity), RangeReport {
    companion object : XdReportEntityType<CumulativeFlowReportDataJson, XdIndependentCumulativeFlowReport>("IndependentCumulativeFlowReport")

    /**
     * listOfNotNull drops the aggregation prototype when there is no policy or the policy has no
     * prototype.
     */
    override val usedCustomFields: Iterable<XdCustomFieldPrototype>
        get() = listOfNotNull(customFieldPrototype, aggregationPolicy?.customFieldPrototype)

    override val issues: XdQuery<XdIssue>
        get() = reportsService.issuesOf(this, null)

    /**
     * With CASCADE on target delete, deleting the prototype also deletes this report.
     */
    override var customFieldPrototype: XdCustomFieldPrototype by xdLink1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    /**
     * The report owns its range, so deleting the report deletes the range too.
     */
    var range: XdAbstractTimeRange by xdLink1(XdAbstractTimeRange, onDelete = OnDeletePolicy.CASCADE)
    val series: XdMutableQuery<XdFieldWithColor> by xdChildren0_N(XdFieldWithColor::report)

    override val aggregationField: IField?
        get() = aggregationPolicy?.findField()

    /**
     * A separate entity for storing the aggregation field.
     */
    var aggregationPolicy: XdAggregationPolicy? by xdLink0_1(XdAggregationPolicy, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun datePeriod(now: Long): DatePeriod {
        return range.getRange(now)
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // Only new reports are checked, so an existing report can still be flushed with no series.
        if (series.isEmpty && isNew) {
            throw LocalizedLogicException(LocalizationObject("IndependentCumulativeFlowConfig.Cannot_save_cumulative_flow_report_without_series"))
        }
    }

    override fun requiresRecalculation(): Boolean {
        return (super.requiresRecalculation()
            || hasChanges(XdIndependentCumulativeFlowReport::customFieldPrototype)
            || hasChanges(XdIndependentCumulativeFlowReport::series)
            || getAddedLinks(XdIndependentCumulativeFlowReport::series).isNotEmpty
            || getRemovedLinks(XdIndependentCumulativeFlowReport::series).isNotEmpty
            || hasChanges(XdIndependentCumulativeFlowReport::aggregationPolicy) && (getOldValue(XdIndependentCumulativeFlowReport::aggregationPolicy) == null || aggregationPolicy == null)
            )
    }

    override fun findRange(): XdAbstractTimeRange {
        return range
    }

    override val xLabel: String get() {
        return localizer.localizedMsg("IndependentCumulativeFlowConfig.Timeline")
    }

    override val seriesIndex: Map<String, Int>
        get() = columnPresentations.mapIndexed { index, presentation -> presentation to index }.toMap()

    override val columnPresentations: List<String> get() {
        return distinctSeries.map { it.field.presentation }
    }

    override val columnColors: List<IndexedPallet> get() {
        return distinctSeries.map { IndexedPallet.getByIndex(it.colorIndex) }
    }

    // Series with the same case-insensitive presentation are merged; the one whose field has the smallest id is kept.
    private val distinctSeries: Iterable<XdFieldWithColor>
        get() {
            val allowed = allowedFields
            // LinkedHashMap keeps each key at its first insertion position even when its value is
            // replaced. For example, "Open" (id 5) followed by "open" (id 3) yields one entry in
            // the first slot, holding the id 3 series.
            val actual = LinkedHashMap<String, XdFieldWithColor>()

            series.asSequence().forEach {
                val isAllowed = allowed == null || allowed.contains(it.field)
                if (isAllowed) {
                    val presentation = it.field.presentation.lowercase()
                    val oldFieldWC = actual[presentation]
                    // On equal ids the earlier series stays.
                    if (oldFieldWC == null || it.field.xdId < oldFieldWC.field.xdId) {
                        actual[presentation] = it
                    }
                }
            }

            return actual.values
        }

    // null means every field is allowed.
    private val allowedFields: Set<XdField>?
        get() {
            // A null result turns off filtering in distinctSeries.
            if (forAllProjects) return null

            val result = HashSet<XdField>()

            val prototype = customFieldPrototype
            readableProjects.asSequence().forEach { project ->
                val projectCustomField = project.getProjectCustomField(prototype)
                // Fields that are not bundle fields add nothing. If no readable project has a
                // bundle field for the prototype, the set is empty and every series is dropped.
                if (projectCustomField is XdBundleProjectCustomField) {
                    projectCustomField.bundle?.children?.asSequence()?.forEach { result.add(it) }
                }
            }

            return result
        }
}
