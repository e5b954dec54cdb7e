// Stand-in of the YouTrack host for the reports module: the board templates, by name.
package jetbrains.youtrack.agile.templates

object CustomAgileTemplate { const val name = "custom" }
object KanbanAgileTemplate { const val name = "kanban" }
object PersonalBoardAgileTemplate { const val name = "personal" }
object ScrumAgileTemplate { const val name = "scrum" }
object VersionAgileTemplate { const val name = "version" }
