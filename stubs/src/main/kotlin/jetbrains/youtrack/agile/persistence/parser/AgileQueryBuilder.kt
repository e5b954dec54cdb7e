// Stand-in of the YouTrack host for the reports module: builds search queries about boards and sprints.
package jetbrains.youtrack.agile.persistence.parser

import jetbrains.youtrack.agile.persistence.XdSprint

class AgileQueryBuilder {
    private val parts = mutableListOf<String>()

    fun appendSprint(sprint: XdSprint) = apply { parts += "Board ${braced(sprint.agile.name)}: ${braced(sprint.name)}" }

    fun appendHasBoard(boardName: String, has: Boolean) = apply { parts += "has: ${if (has) "" else "-"}${braced("Board $boardName")}" }

    fun toQuery(): String = parts.joinToString(" and ")

    private fun braced(value: String) = if (value.any { it.isWhitespace() || it in ",:{}()" }) "{$value}" else value
}
