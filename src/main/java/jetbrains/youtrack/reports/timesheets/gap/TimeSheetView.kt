/*
 * Exposes a stored time sheet as a REST resource whose properties read and write the persistent
 * XdTimeSheet through delegates. When a client sends an entity, updateFrom first handles the
 * sheet's state: a new sheet gets its owner and type, and an existing predefined sheet is
 * rejected. It then copies the provided fields across. Author groups are applied before authors,
 * so an all-users group found in the first step can empty the author list in the second.
 * isAccessible limits the sheet to its owner, or opens it to everyone when it has no owner.
 */
package jetbrains.youtrack.reports.timesheets.gap

import javax.ws.rs.BadRequestException

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.reports.impl.time.gap.TimeReportAttribute
import jetbrains.youtrack.reports.impl.time.gap.TimeReportsGrouping
import jetbrains.youtrack.reports.impl.time.gap.TimeReportsGroupingDelegate
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheet
import jetbrains.youtrack.reports.timesheets.persistence.XdTimeSheetType
import jetbrains.youtrack.timetracking.gaprest.WorkItemType

open class TimeSheetView: DatabaseEntity() {
    override val xdEntity: XdTimeSheet by entityDelegate()
    open var name: String? by string()
    open var projects: Collection<Project> by directed_many(Project::class.java)
    open var query: String? by string()
    var isIssueView: Boolean by boolean()
    var weekMode: Boolean by boolean()
    var owner: User? by directed(User::class.java)
    var ordinal: Int by integer()
    var authors: Collection<User> by directed_many(User::class.java)
    var authorGroups: Collection<UserGroup> by directed_many(UserGroup::class.java)
    var workTypes: Collection<WorkItemType> by directed_many(WorkItemType::class.java)
    var nullWorkType: Boolean by boolean()
    var type: TimeSheetType? by directed_enum(TimeSheetType::class.java)
    var grouping: TimeReportsGrouping? by nullableDelegate({ TimeReportsGroupingDelegate<TimeSheetView>() })
    open var attributes: Collection<TimeReportAttribute> by directed_many(TimeReportAttribute::class.java)

    override fun updateFrom(that: Entity) {
        // A newly created sheet is owned by the calling user. Its type comes from the request, or
        // falls back to PROJECTS when the request has none.
        if (entity.isNew) {
            val user = loggedInUser
            owner = XodusDatabase.wrap(User::class.java, user.entity)
            if (that.provides(TimeSheetView::type)) {
                applyLink(that, TimeSheetView::type)
            } else {
                xdEntity.type = XdTimeSheetType.PROJECTS
            }
        } else {
            // This check runs before any field is copied, so an update to an existing predefined
            // sheet fails with nothing changed.
            if (xdEntity.type == XdTimeSheetType.PREDEFINED) {
                throw BadRequestException()
            }
        }

        apply(that, TimeSheetView::name)
        apply(that, TimeSheetView::query)
        applyCollection(that, TimeSheetView::projects, TimeSheetViewUpdateFromSecuredProjects)
        apply(that, TimeSheetView::isIssueView)
        apply(that, TimeSheetView::weekMode)
        apply(that, TimeSheetView::ordinal)
        apply(that, TimeSheetView::nullWorkType)
        apply(that, TimeSheetView::grouping)

        // an "all users" group among the author groups makes explicit groups and authors redundant
        var hasAllUsersGroup = false
        // The lambda resolves each requested group with UserGroup.findSecured and records in
        // hasAllUsersGroup whether an all-users group was among them.
        applyCollection(that, TimeSheetView::authorGroups) { view ->
            val authorGroups = view.authorGroups.map { UserGroup.findSecured(it) }
            // Only the first all-users group is kept. For example, groups [A, all users, B] are
            // stored as just [all users].
            val allUsersGroup = authorGroups.firstOrNull { it.allUsersGroup }
            hasAllUsersGroup = allUsersGroup != null
            if (allUsersGroup != null) {
                hasAllUsersGroup = true
                listOf(allUsersGroup)
            } else {
                authorGroups
            }
        }

        // This step relies on the flag set by the author-groups step above. If it ran first, the
        // flag would still be false and authors would never be cleared.
        applyCollection(that, TimeSheetView::authors) { view ->
            val authors: List<User>
            if (hasAllUsersGroup) {
                authors = arrayListOf()
            } else {
                authors = view.authors.map { User.findSecured(it) }
            }
            authors
        }

        applyCollection(that, TimeSheetView::workTypes, TimeSheetViewUpdateFromFoundWorkTypes)
        applyCollection(that, TimeSheetView::attributes, TimeSheetViewUpdateFromFoundOrCreatedAttributes)
    }

    /**
     * An ownerless sheet passes for anyone; otherwise only the owner passes. The owner is read
     * from xdEntity rather than from the owner property.
     */
    override fun isAccessible(): Boolean {
        val xdUser = xdEntity.owner
        return xdUser == null || xdUser == loggedInUser
    }

}
