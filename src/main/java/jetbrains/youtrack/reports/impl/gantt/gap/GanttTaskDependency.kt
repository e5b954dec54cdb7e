/*
 * Describes a link between Gantt tasks, identified by its source task, issue link type and link
 * direction.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.charisma.persistent.link.IssueLinkType
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.link.presentation
import jetbrains.gap.resource.metadata.DelegateProvider

open class GanttTaskDependency(open val source: GanttTask? = null, open val target: GanttTask? = null, open val issueLinkType: IssueLinkType? = null, open val linkDirection: LinkDirection? = null) : DelegateProvider<GanttTaskDependency>() {
    /**
     * Null parts become the text "null" through string concatenation, and the target never takes
     * part in the key.
     */
    override val id: String get() = source?.id + "_" + issueLinkType?.id + "_" + linkDirection?.presentation()

    override fun isAccessible(): Boolean = true
}
