/*
 * Stores a saved timesheet definition as an entity and turns it into a TimeSheet view over a
 * chosen time range. The definition holds filters (projects, authors, author groups, work types
 * and attributes), grouping choices and a type. The companion's new makes a copy for another
 * owner, and beforeFlush removes predefined and project sheets that have lost all their projects.
 * asTimeSheet returns an object whose getters read this entity on every access, and an optional
 * grouping argument replaces the stored grouping.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.RangeDatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.impl.time.WorkItemAttributesFilter
import jetbrains.youtrack.reports.impl.time.XdTimeReportAttributes
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.reports.timesheets.TimeSheet
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

class XdTimeSheet(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdTimeSheet>("Timesheet", TransientStoreContainer) {
        /**
         * Hands existing, owner and init to XdTimeSheetCompanionNewCopyInitializer and passes the
         * result to the companion's new. It returns Unit, so callers get no reference to the
         * created sheet.
         */
        fun new(existing: XdTimeSheet, owner: XdUser, init: XdTimeSheet.() -> Unit = {}) {
            new(XdTimeSheetCompanionNewCopyInitializer(existing, owner, init))
        }
    }

    /**
     * With CASCADE, deleting the owning user also deletes this sheet. The link may still be null,
     * and asTimeSheet then reports the logged-in user as owner.
     */
    val owner by xdLink0_1(XdUser, "owner", onTargetDelete = OnDeletePolicy.CASCADE)
    var query by xdStringProp()
    var name by xdStringProp()
    var isIssueView by xdBooleanProp()
    var weekMode by xdBooleanProp()
    var ordinal by xdIntProp()

    /**
     * With CLEAR, deleting a project only unlinks it here. If that empties the set, beforeFlush
     * may delete the whole sheet.
     */
    val projects by xdLink0_N(XdProject, onTargetDelete = OnDeletePolicy.CLEAR)

    val authors by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)
    val authorGroups by xdLink0_N(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)
    var groupBy by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var groupByPresentation by xdStringProp()
    var anotherGroupBy by xdLink0_1(XdTimeReportGroupType)

    var type by xdLink1(XdTimeSheetType)

    val workTypes by xdLink0_N(XdWorkItemType, onTargetDelete = OnDeletePolicy.CLEAR)
    val nullWorkType by xdBooleanProp()

    /**
     * Linked attribute entities are deleted together with this sheet. Deleting one of them
     * elsewhere only unlinks it.
     */
    val attributes by xdLink0_N(XdTimeReportAttributes, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    var groupByWorkAttribute by xdLink0_1(XdWorkItemAttributePrototype, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * True as soon as any one of the four grouping choices is set, even if only the presentation
     * string is set.
     */
    val hasGrouping get() = groupBy != null || groupByPresentation != null || anotherGroupBy != null || groupByWorkAttribute != null

    /**
     * Runs at flush time, so a PREDEFINED or PROJECTS sheet whose last project was cleared
     * disappears in the same transaction. Sheets of other types are kept even with no projects.
     */
    override fun beforeFlush() {
        // predefined and project sheets make no sense without any project
        if (projects.isEmpty && (type == XdTimeSheetType.PREDEFINED || type == XdTimeSheetType.PROJECTS)) {
            delete()
        }
    }

    /**
     * A non-null grouping replaces all four grouping values together, including its nulls. For
     * example, a grouping with only groupBy set reports no presentation, anotherGroupBy or
     * work-attribute grouping, whatever is stored here.
     */
    fun asTimeSheet(from: Long, to: Long, grouping: TimeSheetGrouping? = null) : TimeSheet = object : TimeSheet {
        override val owner: XdUser
            get() = this@XdTimeSheet.owner ?: loggedInUser
        override val query: String?
            get() = this@XdTimeSheet.query
        override val projects: XdQuery<XdProject>
            get() = this@XdTimeSheet.projects
        override val authors: XdQuery<XdUser>
            get() = this@XdTimeSheet.authors
        override val authorGroups: XdQuery<XdUserGroup>
            get() = this@XdTimeSheet.authorGroups
        override val groupBy: XdCustomFieldPrototype?
            get() = if (grouping != null) grouping.groupBy else this@XdTimeSheet.groupBy
        override val groupByPresentation: String?
            get() = if (grouping != null) grouping.groupByPresentation else this@XdTimeSheet.groupByPresentation
        override val anotherGroupBy: XdTimeReportGroupType?
            get() = if (grouping != null) grouping.anotherGroupBy else this@XdTimeSheet.anotherGroupBy
        override val nullWorkType: Boolean
            get() = this@XdTimeSheet.nullWorkType
        override val workTypes: XdQuery<XdWorkItemType>
            get() = this@XdTimeSheet.workTypes
        override val period: DatePeriod
            get() = RangeDatePeriod(from, to)
        override val attributesFilters: Sequence<WorkItemAttributesFilter>
            get() = this@XdTimeSheet.attributes.asSequence().map(XdTimeSheetAsTimeSheetAttributeFilter)
        override val groupByWorkAttribute: XdWorkItemAttributePrototype?
            get() = if (grouping != null) grouping.groupByWorkAttribute else this@XdTimeSheet.groupByWorkAttribute

    }
}
