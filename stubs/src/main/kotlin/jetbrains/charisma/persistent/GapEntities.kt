// Stand-in of the YouTrack host for the reports module: the gap (REST) classes of projects, issues and named ranges.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class Project : DatabaseEntity() {
    override val xdEntity: XdProject by entityDelegate()

    val name: String get() = xdEntity.name
    val shortName: String get() = xdEntity.shortName
    val template: Boolean get() = xdEntity.template

    override fun isAccessible() = isAccessible(xdEntity, Operation.READ)

}

open class Issue : DatabaseEntity() {
    override val xdEntity: XdIssue by entityDelegate()

    val idReadable: String get() = xdEntity.idReadable
    val issueId: String get() = idReadable
    val summary: String? get() = xdEntity.summary
    val resolved: Long? get() = xdEntity.resolved

    override fun isAccessible() = isAccessible(xdEntity, Operation.READ)
}

open class NamedRange : EnumXdEntity() {
    override val xdEntity: XdNamedRange by entityDelegate()
}
