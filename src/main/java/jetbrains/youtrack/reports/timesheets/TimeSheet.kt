/*
 * Declares the read-only settings of a time sheet report: owner, optional issue query, the
 * project, author, group and work type filters, grouping options, date period and work item
 * attribute filters.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.reports.impl.time.WorkItemAttributesFilter
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlin.sequences.Sequence
import kotlinx.dnq.query.XdQuery

/**
 * Every member is a read-only property, so implementations only expose settings and this interface
 * adds no behaviour of its own.
 */
interface TimeSheet {

    val owner: XdUser

    val query: String?

    val projects: XdQuery<XdProject>

    val authors: XdQuery<XdUser>

    val authorGroups: XdQuery<XdUserGroup>

    val groupBy: XdCustomFieldPrototype?

    val groupByPresentation: String?

    val groupByWorkAttribute: XdWorkItemAttributePrototype?

    val anotherGroupBy: XdTimeReportGroupType?

    val nullWorkType: Boolean

    val workTypes: XdQuery<XdWorkItemType>

    val period: DatePeriod

    val attributesFilters: Sequence<WorkItemAttributesFilter>
}
