// Stand-in of the YouTrack host for the reports module: the result of parsing a search query, and query literals.
package jetbrains.youtrack.api.parser

import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery

interface IParseResult<T> {
    val inputQuery: String?
    val syntaxErrors: Collection<ParseError>?

    val parseErrors: List<ParseError> get() = syntaxErrors?.toList().orEmpty()
}

/** One error found in a query. */
class ParseError(val message: String) {
    override fun toString() = message
}

/** A parsed issue query: the projects searched in, the context's user and the condition on each issue. */
class IssuesParseResult(
        override val inputQuery: String?,
        val projects: List<XdProject>,
        val context: ISearchContext,
        override val syntaxErrors: Collection<ParseError>?,
        val matches: (XdIssue) -> Boolean
) : IParseResult<XdIssue> {
    /** A query of bare words (no `field:` part, no `#` keyword) without a sort field is sorted by relevance. */
    fun shouldSortByRelevance(sortField: IField?): Boolean =
            sortField == null && !inputQuery.isNullOrBlank() && inputQuery.none { it == ':' || it == '#' }

    /** The matching issues of the projects, readable or not. */
    val documents: XdQuery<XdIssue> get() = requestBuilderFactory.newRequestBuilder(this).issues()
}

object LiteralUtils {
    val and: String @JvmName("andLiteral") get() = "and"
    fun getAnd() = and
    fun getInParentheses(query: String?) = "($query)"
}
