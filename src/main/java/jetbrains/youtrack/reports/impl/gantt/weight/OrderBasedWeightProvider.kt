/*
 * Base for providers that order tasks by a saved issue order keyed by local id. The companion
 * parses a report query as a given user to find the first saved search it names, from which
 * subclasses build customOrder. getTaskWeight then looks each task up, letting subtasks inherit
 * their parent's position.
 */
package jetbrains.youtrack.reports.impl.gantt.weight

import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.usedValuesUtil
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.reports.impl.gantt.CustomOrderBasedWeight
import jetbrains.youtrack.reports.impl.gantt.MemoryTask
import jetbrains.youtrack.reports.impl.gantt.TaskWeight
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable

abstract class OrderBasedWeightProvider<P : Any, A> : TaskWeightProvider<P, A>() {
    companion object {
        fun extractFirstSavedQueryNodeFromQuery(query: String?, user: XdUser, projects: XdQuery<XdProject>): XdSavedQuery? {
            try {
                // The query is parsed as this user, so the search context sees that user's view;
                // the finally block restores the principal even when parsing throws.
                principalManager.setTemporaryServerPrincipal(user)
                val context = contextFactory.createSearchContext(loggedInUser)
                val parseResult = issueSearchParser.parse(projects.asIterable(), query, context)

                // A query with any parse error yields null rather than a partial match.
                return if (!parseResult.parseErrors.isNotEmpty()) {
                    usedValuesUtil.getSavedQueries(parseResult).firstOrNull()?.fieldValue
                } else null
            } finally {
                principalManager.unsetTemporaryServerPrincipal()
            }
        }

    }

    abstract val customOrder: Map<Long, Int>

    override fun getTaskWeight(task: MemoryTask<P, A>): TaskWeight {
        // A parent's position wins over the task's own entry, so subtasks share it; if the
        // parent's weight has no position, the task's own entry is used, and a parent weight of
        // another type makes the cast throw.
        val parentOrder = task.parent?.weight?.let { weight -> (weight as CustomOrderBasedWeight).positionInOrder }
                ?: customOrder[task.localId]
        // A task missing from the saved order, with no positioned parent, gets a weight with no
        // position.
        if (parentOrder == null) {
            return CustomOrderBasedWeight(task)
        }
        return CustomOrderBasedWeight(task, parentOrder)
    }
}
