/*
 * Presents one TimeSheetLineJson row as a read-only entity, reading each property through the line
 * getter on every access. For user lines, entityId is resolved to a user and checked for READ
 * access by the logged-in user before it is returned. Other lines return it directly.
 */
package jetbrains.youtrack.reports.impl.time.gap.sheet

import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.impl.ValuePresentation
import jetbrains.youtrack.reports.impl.time.sheet.TimeSheetLineJson

class TimeSheetLine(
        private val _group: TimeSheetGroup? = null,
        private val _line: TimeSheetLineJson? = null,
        private val isUser: Boolean = false
) : Entity() {
    /**
     * Throws NullPointerException when the line json has no id.
     */
    override val id: String get() = line.id!!

    // For user lines the id is only exposed when the logged-in user may read that user
    val entityId: String?
        get() {
            val entityId = line.entityId
            val visible = if (isUser) {
                // If the resolver finds no user, visible becomes false, so the id of an
                // unresolvable user is hidden as well.
                hubUuidResolver.resolveUser(entityId)?.let { it.isAccessible(Operation.READ, loggedInUser) } ?: false
            } else true
            return if (visible) entityId else null
        }

    val avatarUrl: String? get() = line.avatarUrl
    val presentation: String get() = line.presentation
    /**
     * Null cells stay null, so the list keeps the same length and order as the json cells.
     */
    val cells: List<ValuePresentation?> get() = line.cells.map { it?.toValuePresentation() }
    val spentTime: ValuePresentation get() = line.spentTime.toValuePresentation()
    /**
     * estimation and totalSpentTime are null when the json has no value for them.
     */
    val estimation: ValuePresentation? get() = line.estimation?.toValuePresentation()
    val totalSpentTime: ValuePresentation? get() = line.totalSpentTime?.toValuePresentation()

    override fun isAccessible(): Boolean = true

    /**
     * A line built with the default null json throws IllegalArgumentException on any property
     * read.
     */
    private val line: TimeSheetLineJson
        get() = _line ?: throw IllegalArgumentException("Not initialised line in time sheet report")
}
