/*
 * Builds issue search query strings and issue-list URLs that restrict a user query to a set of
 * projects.
 */
package jetbrains.youtrack.reports.plugin

import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.service.issueListUrlProvider
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.isEmpty

/**
 * A null query gives a null URL, not a URL built from the projects alone.
 */
fun XdQuery<XdProject>.getQueryUrl(query: String?): String? = if (query == null) {
    null
} else {
    issueListUrlProvider.getUrl(getQuery(query))
}

/**
 * With no projects the query passes through unchanged. Otherwise each project is appended to one
 * builder, and the result is joined with the query.
 */
fun XdQuery<XdProject>.getQuery(query: String?): String? = if (this.isEmpty) {
    query
} else {
    val projectsQuery = this
        .asIterable()
        .fold(queryBuilderProvider.createBuilder(), { builder, project -> builder.appendProject(project) })
        .toQuery()

    joinQueries(projectsQuery, query)
}

/**
 * A null or empty side drops out. For example, "A" and "B" become both sides in parentheses,
 * joined by the AND keyword.
 */
fun joinQueries(left: String?, right: String?): String? = when {
    left.isNullOrEmpty() -> right
    right.isNullOrEmpty() -> left
    else -> "${LiteralUtils.getInParentheses(left)} ${LiteralUtils.getAnd()} ${LiteralUtils.getInParentheses(right)}"
}
