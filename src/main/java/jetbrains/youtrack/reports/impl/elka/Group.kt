/*
 * Counts, for one group of a project, the issues each chart series matches, and returns the counts
 * with the group's label. getGroupData parses an optional report-wide query once. For every series
 * it then picks that series' query from the group's own settings or from the default group's,
 * parses it in the project and intersects it with the report query. It may narrow the result to a
 * date range, applies the user's permissions and records the size. Parse errors in a non-empty
 * query stop the calculation with a ReportCalculationException.
 */
package jetbrains.youtrack.reports.impl.elka

import java.util.LinkedList

import jetbrains.charisma.keyword.predefinedFieldCreated
import jetbrains.charisma.keyword.predefinedFieldResolved
import jetbrains.charisma.keyword.predefinedFieldUpdated
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.ReportCalculationException

import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.size

internal data class Group(
    val project: XdProject,
    val presentation: String,
    private val queries: XdQuery<XdElkaQuerySettings>?,
    private val user: XdUser) {

    fun getGroupData(range: DatePeriod?, serieses: XdMutableQuery<XdElkaSeriesSettings>, defaultGroup: XdElkaDefaultGroupSettings?, reportQuery: String?): GroupJson {
        // The group's own query settings win; if it has none, the default group's are used, and
        // with neither every series gets an empty query.
        val groupQueries = queries ?: defaultGroup?.queries

        val data = LinkedList<Int>()
        var issuesMatchingReportQuery: XdQuery<XdIssue>? = null

        // The report query is parsed once, before the loop, and its issues are intersected into
        // every series below.
        if (!reportQuery.isNullOrEmpty()) {
            val globalReportContext = contextFactory.createSearchContext(user)
            val reportQueryParseResult = parse(project, reportQuery!!, globalReportContext)
            val errors = reportQueryParseResult.parseErrors
            if (errors.isNotEmpty()) {
                throw ReportCalculationException("${localizer.localizedMsg(
                        "Group.Report_query_{0}_applied_to_group_{1}_contains_errors_{2}",
                        reportQuery.trim(), presentation, errors.joinToString(" ") { it.message })}")
            } else {
                issuesMatchingReportQuery = requestBuilderFactory.newRequestBuilder(reportQueryParseResult).issues()
            }
        }

        for (series in serieses) {
            // Only the first settings entry tied to this series is used.
            val querySettings = groupQueries?.filter {
                it.series eq series
            }?.firstOrNull()
            val queryString = querySettings?.query ?: ""

            val context = contextFactory.createSearchContext(user)
            val parseResult = parse(project, queryString, context)
            // Errors are checked only for non-empty queries.
            if (queryString.isNotEmpty()) {
                val parseErrors = parseResult.parseErrors
                if (parseErrors.isNotEmpty()) {
                    throw ReportCalculationException("${localizer.localizedMsg("Group.Query_{0}_for_series_{1}_group_{2}_contains_errors_{3}",
                            queryString, series.name, presentation, parseErrors.joinToString(" ") { it.message })}")
                }
            }
            var groupQueryResult: XdQuery<XdIssue> = requestBuilderFactory.newRequestBuilder(parseResult).issues()
            if (issuesMatchingReportQuery != null) {
                groupQueryResult = groupQueryResult.intersect(issuesMatchingReportQuery!!)
            }
            if (range != null) {
                val axisQuery = groupQueryResult
                // A range narrows the result only when the series' field is created, updated or
                // resolved; otherwise, or without settings, the let yields null and the elvis
                // keeps the unrestricted result.
                groupQueryResult = querySettings?.field?.field?.let {
                    if (it == predefinedFieldCreated || it == predefinedFieldUpdated || it == predefinedFieldResolved) {
                        val axisValue = dateFieldService.createDatePeriodFieldValue(range)
                        // If the field offers no filter, the empty query makes this series count
                        // zero.
                        val filtered = it.getFilter<XdIssue>(XdIssue)?.filter(axisValue, contextFactory.createSearchContext(user)) ?: XdIssue.emptyQuery()
                        axisQuery.intersect(filtered)
                    } else {
                        null
                    }
                } ?: groupQueryResult
            }

            // Permissions are applied last, so the size counts only what apply leaves for this
            // user.
            groupQueryResult = permissions.apply(user, groupQueryResult)

            // One count per series, so data indices follow the series iteration order.
            data.add(groupQueryResult.size())
        }
        return GroupJson(presentation, data)
    }

    private fun parse(project: XdProject, query: String, context: ISearchContext): IssuesParseResult = issueSearchParser.parse(
            listOfNotNull(project),
            query,
            context)
}
