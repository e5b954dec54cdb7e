// Stand-in of the YouTrack host for the reports module: the gap class of agile boards and their plug-ins under `/api/agiles/{id}/{name}`.
package jetbrains.youtrack.agile.settings

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.query.asSequence

open class Agile : DatabaseEntity() {
    override val xdEntity: XdAgile by entityDelegate()

    val name: String get() = xdEntity.name

    /** The owner, an admin, or a user who can see every project of the board. */
    override fun canAccess(): Boolean = canUpdate() ||
            xdEntity.projects.asSequence().all { security.hasPermission(loggedInUser, Permission.READ_PROJECT_BASIC, it) }

    override fun canUpdate(): Boolean = xdEntity.owner == loggedInUser || loggedInUser.admin

    override fun isAccessible() = canAccess()
}

/** What a plug-in adds to a board. */
interface AgileExtension

/** A Spring bean that adds `/api/agiles/{id}/[name]` to boards. */
interface AgilePlugin {
    val name: String

    operator fun get(resource: Agile): Any
}
