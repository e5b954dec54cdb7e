// Stand-in of the YouTrack host for the reports module: running a parsed query, and building queries.
package jetbrains.charisma.parser

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.asSequence

/** The issues of a parse result: those of its projects that match, optionally only the readable ones, optionally sorted. */
class RequestBuilder(private val result: IssuesParseResult, private val secure: Boolean = false, private val sorted: Boolean = false) {
    fun secure() = RequestBuilder(result, true, sorted)
    fun sort() = RequestBuilder(result, secure, true)

    fun issues(): XdQuery<XdIssue> = XdQueryImpl(XdIssue) {
        val projects = result.projects.toSet()
        val issues = XdIssue.all().asSequence()
                .filter { it.project in projects && (!secure || security.isAccessible(it, Operation.READ, result.context.user)) && result.matches(it) }
        (if (sorted) issues.sortedByDescending { it.updated ?: it.created } else issues).map { it.entity }
    }
}

class RequestBuilderFactory {
    fun newRequestBuilder(result: IssuesParseResult) = RequestBuilder(result)
}

val requestBuilderFactory = RequestBuilderFactory()

/** Builds a query of `field: {value}, {value}` parts (values of one field are alternatives) joined by `and`. */
class QueryBuilder {
    private val parts = LinkedHashMap<String, MutableList<String>>()

    fun appendProject(project: XdProject) = apply { parts.getOrPut("project") { ArrayList() } += project.shortName }
    fun append(field: IField, value: String) = apply { parts.getOrPut(field.presentation) { ArrayList() } += value }
    fun toQuery(): String = parts.entries.joinToString(" ${LiteralUtils.and} ") { (field, values) ->
        "{$field}: " + values.joinToString(", ") { "{$it}" }
    }
}

class QueryBuilderProvider {
    fun createBuilder() = QueryBuilder()
}

val queryBuilderProvider = QueryBuilderProvider()
