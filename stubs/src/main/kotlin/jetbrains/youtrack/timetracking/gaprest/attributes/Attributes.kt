// Stand-in of the YouTrack host for the reports module: the gap (REST) classes of work item attributes and their values.
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

open class WorkItemAttributePrototype : DatabaseEntity() {
    override val xdEntity: XdWorkItemAttributePrototype by entityDelegate()

    val name: String get() = xdEntity.name
}

open class WorkItemAttributeValue : DatabaseEntity() {
    override val xdEntity: XdWorkItemAttributeValue by entityDelegate()

    val name: String get() = xdEntity.name
}
