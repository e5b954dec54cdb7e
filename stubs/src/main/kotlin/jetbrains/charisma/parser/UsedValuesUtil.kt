// Stand-in of the YouTrack host for the reports module: the values a parsed query names.
package jetbrains.charisma.parser

import jetbrains.youtrack.api.parser.FieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.persistent.XdSavedQuery
import kotlinx.dnq.query.asSequence

class UsedValuesUtil {
    /** The saved searches that the query names (`saved search: {name}`), in the order they appear. */
    fun getSavedQueries(result: IssuesParseResult): List<IFieldValue<XdSavedQuery>> =
            Regex("""saved search\s*:\s*(\{[^}]*}|[^\s,()]+)""", RegexOption.IGNORE_CASE).findAll(result.inputQuery.orEmpty())
                    .mapNotNull { findSavedQuery(it.groupValues[1].removePrefix("{").removeSuffix("}").trim()) }
                    .map { FieldValue(it, it.name) }.toList()

    fun findSavedQuery(name: String): XdSavedQuery? =
            XdSavedQuery.all().asSequence().firstOrNull { it.name.equals(name, ignoreCase = true) }
}

val usedValuesUtil = UsedValuesUtil()
