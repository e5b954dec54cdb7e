// Stand-in of the YouTrack host for the reports module: a query that does not parse.
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.context.ISearchContext

class ParseErrorException(val errors: List<jetbrains.youtrack.api.parser.ParseError>, val context: ISearchContext, val field: String, message: String) :
        RuntimeException("$message: ${errors.joinToString("; ")}")
