/*
 * Builds the data for an estimation report by running the report's query over its projects and
 * summing the estimation field across the matched issues. calculate picks the projects, parses the
 * query and fetches the issues. It then feeds each issue to a DataBuilder, which routes it into
 * one or more GroupBuilders keyed by the group-by field's value, or into a shared null group.
 * DataBuilder also keeps a running total over all issues. toJsonData then turns each group into
 * JSON and totals the group sums with a fresh aggregator.
 */
package jetbrains.youtrack.reports.impl.estimation

import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.parser.date.DateFieldService
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.ReportDataCalculator
import jetbrains.youtrack.reports.ReportsService
import jetbrains.youtrack.reports.impl.createAggregator
import jetbrains.youtrack.reports.impl.valuesOf
import jetbrains.youtrack.reports.impl.time.toJson
import jetbrains.youtrack.reports.timesheets.GroupMeta

import kotlinx.dnq.toXd
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import jetbrains.youtrack.spring.runtime.ServiceLocator

@Service("estimationReportDataCalculator")
open class EstimationReportDataCalculator : ReportDataCalculator<EstimationReportDataJson, XdEstimationReport> {
    override val suitableReportTypes = listOf(XdEstimationReport)

    @Autowired
    private lateinit var reportsService: ReportsService

    /**
     * The owner's search context is used both to parse the query and to fetch issues, so results
     * follow the owner's view. The builder must see every issue before toJsonData is called.
     */
    override fun calculate(report: XdEstimationReport, monitor: ReportCalculationMonitor): EstimationReportDataJson {
        val estimationField = report.estimationField
        val context = contextFactory.createSearchContext(report.owner)
        // For all-projects reports, the scope is the projects where the estimation field is
        // attached, limited to the readable projects. Otherwise it is just the readable projects.
        val projects = if (report.forAllProjects)
            estimationField.instances.mapDistinct(XdProjectCustomField::project).intersect(report.readableProjects)
        else
            report.readableProjects
        val parseResult = issueSearchParser.parse(projects.asIterable(), report.query, context)
        val issues = reportsService.issuesOf(report, parseResult, context, true)
        val dataBuilder = DataBuilder(estimationField, report.filterField, report.owner, report.attachedFields.asSequence().mapNotNull { it.field }.toList())
        issues.asSequence().forEach { dataBuilder.add(it) }
        return dataBuilder.toJsonData()
    }

    /**
     * Collects one group's items. The aggregator accumulates across add calls, so aggregationStr
     * reflects every issue added so far.
     */
    private class GroupBuilder(field: XdCustomFieldPrototype, private val owner: XdUser, private val fields: List<IField>) {
        private val items = mutableListOf<EstimationReportJsonItem>()
        private val aggregator = field.createAggregator()
        private val grouping = dateFieldService.createFutureDateGrouping()

        fun isNotEmpty() = items.isNotEmpty()

        fun add(issue: XdIssue) {
            val issueEstimationStr = aggregator.aggregate(issue)
            // Only the first element of the valuesOf result is kept as the item's attached-field
            // values.
            items.add(EstimationReportJsonItem(issue.entityId.toString(), issueEstimationStr, fields.valuesOf(issue, owner, grouping).first))
        }

        /**
         * A group tied to a user is named by that user's full name or its anonymized form. Any
         * other group uses the meta key.
         */
        fun toGroup(meta: GroupMeta) =
            toGroup(meta.linkedUser?.user?.let { userAnonymizationService.getFullNameOrAnonymize(it) } ?: meta.key, meta)

        fun toGroup(name: String, meta: GroupMeta? = null) =
                EstimationReportJsonGroup(name, meta?.toJson(), aggregator.aggregationStr, items)
    }

    private class DataBuilder(private val estimationField: XdCustomFieldPrototype,
                              private val groupByField: IField?,
                              private val owner: XdUser,
                              private val fields: List<IField>) {
        private val itemsEstimationAggregator = estimationField.createAggregator()
        /**
         * A sorted map, so groups come out in GroupMeta order rather than in the order issues
         * arrive.
         */
        private val groupsMap = sortedMapOf<GroupMeta, GroupBuilder>()
        /**
         * Receives every issue when there is no group-by field, and otherwise the issues with no
         * usable group-by value.
         */
        private val nullGroup = GroupBuilder(estimationField, owner, fields)
        private val dateFieldService
            get() = ServiceLocator.getBean("dateFieldService") as DateFieldService

        /**
         * Empty when not grouping. Otherwise it is the field's configured null-value text, falling
         * back to a localized message naming the field.
         */
        private val nullGroupPresentation
            get() = if (groupByField == null) "" else groupByField.customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.
                    defaults?.nullValueText ?: localizer.localizedMsg("EstimationReportNoGroupByValue", groupByField.presentation)

        /**
         * An issue with several group-by values is added to each matching group. For example, an
         * estimate of 3 under two assignees gives each group 3 and a groups sum of 6, while the
         * items sum stays 3.
         */
        fun add(issue: XdIssue) {
            if (groupByField == null) {
                nullGroup.add(issue)
            } else {
                getGroups(issue, groupByField).forEach { it.add(issue) }
            }
            // Aggregated exactly once per issue, whatever the number of groups.
            itemsEstimationAggregator.aggregate(issue)
        }

        // Issues without a value for the group-by field fall into the null group
        private fun getGroups(issue: XdIssue, groupByField: IField) =
                (groupByField.getValues(issue, loggedInUser, dateFieldService.createFutureDateGrouping())?.map { value ->
                    if (value is EmptyCustomFieldValue)
                        nullGroup
                    else {
                        // User values are keyed by the user, and others by name, with a missing
                        // name becoming "".
                        val meta = when(value) {
                            is UserFieldValue -> GroupMeta.of(value.fieldValue as XdUser)
                            else -> GroupMeta.of(value.name ?: "")
                        }
                        // Reuses the existing builder for a meta that has already been seen, so
                        // each distinct value gets one group.
                        groupsMap.getOrPut(meta) {
                            GroupBuilder(estimationField, owner, fields)
                        }
                    }
                } ?: listOf(nullGroup)).ifEmpty { listOf(nullGroup) }

        fun toJsonData(): EstimationReportDataJson {
            // The null group, if it is used, is appended after the sorted groups.
            var groups = groupsMap.map { (key, value) -> value.toGroup(key) }
            if (nullGroup.isNotEmpty()) {
                groups = groups + nullGroup.toGroup(nullGroupPresentation)
            }
            // The groups total is built from each group's aggregated string, so it counts
            // multi-group issues more than once.
            val groupsEstimationAggregator = estimationField.createAggregator()
            groups.forEach { groupsEstimationAggregator.aggregate(it.estimation) }
            return EstimationReportDataJson(
                estimationField.type.valueType,
                itemsEstimationAggregator.aggregationStr,
                groupsEstimationAggregator.aggregationStr,
                groups,
                fields.map { it.presentation }
            )
        }
    }
}
