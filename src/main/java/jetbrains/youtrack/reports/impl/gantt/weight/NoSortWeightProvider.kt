/*
 * Gives every task a NoSortTaskWeight built from the task alone; as a Kotlin object, one stateless
 * instance is shared by all callers.
 */
package jetbrains.youtrack.reports.impl.gantt.weight

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.NoSortTaskWeight

object NoSortWeightProvider : TaskWeightProvider<XdIssue, XdUser>() {
    override fun getTaskWeight(task: MemoryTask<XdIssue, XdUser>) = NoSortTaskWeight(task)
}
