// Stand-in of the YouTrack host for the reports module: work items, work item types and the time tracking settings of projects.
package jetbrains.youtrack.timetracking.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlinx.dnq.*
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class XdWorkItemType(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWorkItemType>("WorkItemType", TransientStoreContainer) {
        /** The name shown for work items without a type. */
        val emptyValue: String get() = localizer.localizedMsg("WorkItemType.No_type")
    }

    var name by xdRequiredStringProp()
}

/** Spent time logged by a user on a day: duration in minutes, date at UTC midnight. */
abstract class XdBaseWorkItem(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBaseWorkItem>("BaseWorkItem", TransientStoreContainer)

    var issue: XdIssue by xdParent(XdIssue::_workItems)
    var author: XdUser by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var date by xdLongProp()
    var duration by xdIntProp()
    var text by xdStringProp()
    var type: XdWorkItemType? by xdLink0_1(XdWorkItemType, onTargetDelete = OnDeletePolicy.CLEAR)
    val attributeValues by xdLink0_N(XdWorkItemAttributeValue, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun beforeFlush() {
        super.beforeFlush()
        date = date.toMidnightInUTC()
    }
}

class XdIssueWorkItem(entity: Entity) : XdBaseWorkItem(entity) {
    companion object : XdNaturalEntityType<XdIssueWorkItem>("IssueWorkItem", TransientStoreContainer)
}

val XdIssue._workItems: XdMutableQuery<XdBaseWorkItem> by xdChildren0_N(XdBaseWorkItem::issue)

val XdIssue.workItems: XdQuery<XdIssueWorkItem> get() = _workItems.filterIsInstance(XdIssueWorkItem)

/** Spent time of the issue: the sum of its work items, null when nothing was logged. */
val XdIssue.spentTimeInMinutes: Int?
    get() = workItems.asSequence().map { it.duration }.takeIf { it.any() }?.sum()

/** The value of the project's estimation field for the issue. */
val XdIssue.estimateInMinutes: Int?
    get() = project.timeTrackingSettings.estimate?.let { periodFieldType.getValueInMinutes(this, it) }

fun Long.toMidnightInUTC(): Long = DateTime(this, DateTimeZone.UTC).withTimeAtStartOfDay().millis

/** Time tracking of one project: whether it is on and which fields hold the estimation and the spent time. */
class XdTimeTrackingSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdTimeTrackingSettings>("TimeTrackingSettings", TransientStoreContainer)

    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    var enabled by xdBooleanProp()
    var estimate: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var spentTime: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
}

/** The project's settings; a project without any gets disabled ones. */
fun getTimeTrackingSettings(project: XdProject): XdTimeTrackingSettings =
    XdTimeTrackingSettings.all().asSequence().firstOrNull { it.project == project }
        ?: XdTimeTrackingSettings.new { this.project = project }

val XdProject.timeTrackingSettings: XdTimeTrackingSettings
    @JvmName("timeTrackingSettingsOf") get() = getTimeTrackingSettings(this)

/** A period's length in work minutes: a week is the work days of a week, a day the work minutes of a day. */
fun org.joda.time.Period.toMinutes(): Int = jetbrains.youtrack.timetracking.workTimeSettings.let { s ->
    (weeks * s.daysAWeek + days) * s.minutesADay + hours * 60 + minutes
}

/** How period values are shown. */
enum class XdPeriodFieldFormat { HOURS_MINUTES }
