// Stand-in of the YouTrack host for the reports module: a small issue query language.
// Blank = every issue of the projects; `Field: value` (braces around values with spaces, commas between values);
// `#Resolved` / `#Unresolved`; bare words matched in summaries; `and`, `or`, parentheses. Unknown fields and values are errors.
package jetbrains.charisma.persistent

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.PrototypedField
import jetbrains.charisma.keyword.findPredefinedField
import jetbrains.charisma.parser.usedValuesUtil
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

class IssueSearchParser {
    fun parse(projects: Iterable<XdProject>, query: String?, context: ISearchContext): IssuesParseResult {
        val projectList = projects.toList()
        return try {
            val condition = if (query.isNullOrBlank()) ({ _: XdIssue -> true }) else Parser(query, projectList, context).parseAll()
            IssuesParseResult(query, projectList, context, null, condition)
        } catch (e: QuerySyntaxException) {
            IssuesParseResult(query, projectList, context, listOf(ParseError(e.message!!))) { false }
        }
    }

    private class QuerySyntaxException(message: String) : RuntimeException(message)

    private class Parser(query: String, private val projects: List<XdProject>, private val context: ISearchContext) {
        private val tokens: List<String> = Regex("""\{[^}]*}|#?[^\s:,(){}]+|[:,()]""").findAll(query).map { it.value }.toList()
        private var pos = 0

        private fun peek(offset: Int = 0) = tokens.getOrNull(pos + offset)
        private fun next() = tokens.getOrNull(pos++) ?: throw QuerySyntaxException("Unexpected end of query")
        private fun isWord(t: String?) = t != null && t !in setOf(":", ",", "(", ")")

        fun parseAll(): (XdIssue) -> Boolean {
            val condition = parseOr()
            if (pos < tokens.size) throw QuerySyntaxException("Unexpected '${peek()}'")
            return condition
        }

        private fun parseOr(): (XdIssue) -> Boolean {
            var left = parseAnd()
            while (peek().equals("or", ignoreCase = true)) {
                next()
                val l = left
                val right = parseAnd()
                left = { l(it) || right(it) }
            }
            return left
        }

        private fun parseAnd(): (XdIssue) -> Boolean {
            var left = parseTerm()
            while (peek() != null && peek() != ")" && !peek().equals("or", ignoreCase = true)) {
                if (peek().equals("and", ignoreCase = true)) next()
                val l = left
                val right = parseTerm()
                left = { l(it) && right(it) }
            }
            return left
        }

        private fun parseTerm(): (XdIssue) -> Boolean {
            val token = next()
            when {
                token == "(" -> {
                    val inner = parseOr()
                    if (next() != ")") throw QuerySyntaxException("')' expected")
                    return inner
                }
                token.equals("#Resolved", ignoreCase = true) -> return { it.resolved != null }
                token.equals("#Unresolved", ignoreCase = true) -> return { it.resolved == null }
                !isWord(token) -> throw QuerySyntaxException("Unexpected '$token'")
            }
            // a field name is the words up to ':'
            var end = 0
            while (isWord(peek(end)) && peek(end)!!.first() != '{') end++
            if (peek(end) == ":") {
                val name = (listOf(token) + (0 until end).map { next() }).joinToString(" ").unbraced()
                next()
                return fieldCondition(name)
            }
            val word = token.unbraced()
            // Bare words are matched only against the issue summary in this stub, while YouTrack's
            // text search also looks in the description and comments.
            return { it.summary?.contains(word, ignoreCase = true) ?: false }
        }

        private fun fieldCondition(name: String): (XdIssue) -> Boolean {
            if (name.equals("saved search", ignoreCase = true)) {
                val saved = usedValuesUtil.findSavedQuery(next().unbraced()) ?: throw QuerySyntaxException("Unknown saved search")
                return if (saved.query.isNullOrBlank()) ({ _: XdIssue -> true }) else Parser(saved.query!!, projects, context).parseAll()
            }
            // Only predefined fields and custom field prototypes are known here, so in this stub a
            // search attribute that YouTrack accepts, such as sort by, fails as an unknown field.
            val field: IField = findPredefinedField(name)
                    ?: XdCustomFieldPrototype.filter { it.name eq name }.firstOrNull()?.let { PrototypedField(it) }
                    ?: XdCustomFieldPrototype.all().asSequence().firstOrNull { it.name.equals(name, ignoreCase = true) }?.let { PrototypedField(it) }
                    ?: throw QuerySyntaxException("Unknown field '$name'")
            val values = mutableListOf(next().unbraced())
            while (peek() == ",") {
                next()
                values += next().unbraced()
            }
            val known = knownValues(field)
            values.firstOrNull { v -> known.none { it.equals(v, ignoreCase = true) } }?.let { throw QuerySyntaxException("Unknown value '$it' of $name") }
            return { issue -> valuesOf(field, issue).any { v -> values.any { it.equals(v, ignoreCase = true) } } }
        }

        // a date matches its day and the week, month and year that hold it, as date groupings present them
        private fun valuesOf(field: IField, issue: XdIssue): List<String> {
            val values = listOf("DAY", "WEEK", "MONTH", "YEAR").flatMap { field.getValues(issue, context.user, DateGrouping(it)).orEmpty() }.distinctBy { it.presentation }
            return if (values.isEmpty()) listOfNotNull(field.valueRenderer?.render(null)) else values.flatMap { listOf(it.name, it.presentation) }
        }

        /** The values that the field has in some issue of the projects, or that its bundle holds. */
        private fun knownValues(field: IField): Set<String> {
            val prototype = (field as? PrototypedField)?.prototype
            val bundleValues = prototype?.instances?.asSequence().orEmpty()
                    .filter { projects.isEmpty() || it.project in projects }.filterIsInstance<XdBundleProjectCustomField>()
                    .flatMap { it.bundle.values.asSequence().map { v -> v.presentation } }.toList()
            val issues = XdIssue.all().asSequence().filter { projects.isEmpty() || it.project in projects }
            return (bundleValues + issues.flatMap { valuesOf(field, it) }).toSet()
        }

        private fun String.unbraced() = removePrefix("{").removeSuffix("}").trim()
    }
}

val issueSearchParser = IssueSearchParser()
