// Stand-in of the YouTrack host for the reports module: swimlane settings of agile boards.
package jetbrains.youtrack.agile.persistence.swimlane

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.*
import kotlinx.dnq.query.asSequence

abstract class XdSwimlaneSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSwimlaneSettings>("SwimlaneSettings", TransientStoreContainer)

    var agile: XdAgile by xdParent(XdAgile::swimlaneSettings)
    var enabled by xdBooleanProp()
    /** The query that the board adds to its own to choose the cards it shows in swimlanes. */
    var filterSwimlanesQuery by xdStringProp()

    abstract fun isSwimlane(issue: XdIssue): Boolean
}

/** Swimlanes are issues: the parent issues of the board's cards. */
class XdIssueBasedSwimlaneSettings(entity: Entity) : XdSwimlaneSettings(entity) {
    companion object : XdNaturalEntityType<XdIssueBasedSwimlaneSettings>("IssueBasedSwimlaneSettings", TransientStoreContainer)

    override fun isSwimlane(issue: XdIssue) = XdIssue.all().asSequence().any { it.parent == issue }
}
