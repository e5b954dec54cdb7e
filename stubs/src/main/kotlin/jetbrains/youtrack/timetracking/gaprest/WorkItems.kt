// Stand-in of the YouTrack host for the reports module: the gap (REST) classes of work items and work item types.
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

open class WorkItemType : DatabaseEntity() {
    override val xdEntity: XdWorkItemType by entityDelegate()

    val name: String get() = xdEntity.name
}

open class IssueWorkItem : DatabaseEntity() {
    override val xdEntity: XdIssueWorkItem by entityDelegate()

    val date: Long get() = xdEntity.date
    val duration: Int get() = xdEntity.duration
    val text: String? get() = xdEntity.text
    val author: User get() = XodusDatabase.wrap(User::class.java, xdEntity.author.entity)
    val issue: Issue get() = XodusDatabase.wrap(Issue::class.java, xdEntity.issue.entity)
    val type: WorkItemType? get() = xdEntity.type?.let { XodusDatabase.wrap(WorkItemType::class.java, it.entity) }
}
