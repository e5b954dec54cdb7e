/*
 * Represents one Gantt chart task for an issue and an optional assignee, exposing its timeline
 * positions, date, estimation and time figures as DelegateProvider-backed properties. Tasks are
 * linked through GanttTaskDependency entries kept in two mutable lists.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import java.util.LinkedList

import jetbrains.charisma.main.long_nullable
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.readOnlyDelegate

open class GanttTask(private val _issue: Issue? = null, private val _assignee: User? = null) : DelegateProvider<GanttTask>() {
    /**
     * Throws a NullPointerException if the task was built without an issue, because the default
     * for _issue is null.
     */
    override val id: String get() = _issue!!.id
    open val issue: Issue? by readOnlyDelegate { _issue }
    open val assignee: User? by readOnlyDelegate { _assignee }

    var start by long()
    var estimationEnd by long()
    var resolutionEnd by long()
    var spentTimeEnd by long_nullable()

    var idealStart by long()
    var idealEstimationEnd by long()

    var startDate by long_nullable()
    var estimationMinutes by integer()
    var spentTimeMinutes by integer_nullable()
    var remainingEffortMinutes by integer_nullable()

    /**
     * Both lists start empty, and each entry refers to tasks through its source and target.
     */
    open val dependencies: MutableList<GanttTaskDependency> = LinkedList<GanttTaskDependency>()
    open val aggregations: MutableList<GanttTaskDependency> = LinkedList<GanttTaskDependency>()

    override fun isAccessible(): Boolean = true

}
