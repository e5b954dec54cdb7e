package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.reports.ReportCalculationException
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct

/**
 *  Selects top level issues
 */

object GanttReportTopLevelIssuesSelector {

    fun select(
            report: XdGanttReport
    ): XdQuery<XdIssue> {
        // The aggregation link is required; without it no tree can be formed.
        val aggregationLink = report.aggregationLink
                ?: throw ReportCalculationException("Please select an aggregation link type.")

        val owner = report.owner
        val context = contextFactory.createSearchContext(owner).apply {
            contextFolders = report.readableProjects.asIterable()
        }

        // A missing query is parsed as an empty string.
        val reportQueryParseResult = parseQuery(report, report.query ?: "", context)
        val issues = reportQueryParseResult.documents
        val permittedIssues = permissions.apply(owner, issues)

        val linkName = aggregationLink.getAssociationName(report.aggregationLinkOutward)
        // Keeps only permitted issues that no other permitted issue reaches through the
        // aggregation link. An issue whose parent falls outside the result stays top-level.
        return permittedIssues exclude (permittedIssues.flatMapDistinct(linkName, XdIssue))
    }

    private fun parseQuery(report: XdGanttReport, externalQuery: String, context: ISearchContext): IssuesParseResult {
        val result = issueSearchParser.parse(report.projects.asIterable(), externalQuery, context)
        val parseErrors = result.syntaxErrors?.toList()
        // Any syntax error aborts the report, and all messages are joined into one.
        if (parseErrors != null && parseErrors.isNotEmpty()) {
            throw ParseErrorException(parseErrors, context, "Report.query",
                    "The query '$externalQuery' cannot be processed: ${
                    parseErrors.joinToString { it.message }}")
        }
        return result
    }
}
