// Stand-in of the YouTrack host for the reports module: the result of parsing a search query, and query literals.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

interface IParseResult<T> {
    val inputQuery: String?
    val syntaxErrors: Collection<String>?
}

/** A parsed issue query: the projects searched in, the context's user and the condition on each issue. */
class IssuesParseResult(
        override val inputQuery: String?,
        val projects: List<XdProject>,
        val context: ISearchContext,
        override val syntaxErrors: Collection<String>?,
        val matches: (XdIssue) -> Boolean
) : IParseResult<XdIssue> {
    /** Only a query of bare words is sorted by relevance. */
    fun shouldSortByRelevance(sortField: IField?): Boolean = false
}

object LiteralUtils {
    val and: String @JvmName("andLiteral") get() = "and"
    fun getAnd() = and
    fun getInParentheses(query: String?) = "($query)"
}
