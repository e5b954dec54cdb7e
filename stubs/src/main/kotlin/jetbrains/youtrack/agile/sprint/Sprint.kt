// Stand-in of the YouTrack host for the reports module: the gap class of sprints.
package jetbrains.youtrack.agile.sprint

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.settings.Agile
import jetbrains.youtrack.api.reports.agile.SprintEntity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class Sprint : DatabaseEntity(), SprintEntity {
    override val xdEntity: XdSprint by entityDelegate()

    val name: String get() = xdEntity.name

    override fun isAccessible() = XodusDatabase.wrap(Agile::class.java, xdEntity.agile.entity).canAccess()
}
