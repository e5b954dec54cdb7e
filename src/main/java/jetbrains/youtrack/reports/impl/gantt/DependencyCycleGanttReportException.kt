/*
 * Signals a circular dependency in a Gantt report and builds a message with one line per
 * dependency edge of the cycle. Where an edge was generated through parent-child aggregation, its
 * line also shows the real dependency it came from and the parent chains that carried it.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.reports.InvalidUserDataReportCalculationException
import mu.KLogging

class DependencyCycleGanttReportException(
    val path: Set<MemoryTask<*, *>>,
    val cycledLeaf: MemoryTask<*, *>,
    val aggregationLinkName: String,
    val dependencyLinkName: String
) : InvalidUserDataReportCalculationException() {

    companion object : KLogging()

    /**
     * The message is built once, at construction. Any failure while rendering the path is logged
     * and replaced with fallback text, so building the exception itself does not fail.
     */
    override val message: String = run {
        val dependencyCycleMessage = "The report cannot be calculated. Circular dependency detected."
        try {
            dependencyCycleMessage + " \n" + translatePathToErrorMessage()
        } catch (e: Exception) {
            logger.error(e) { "cannot render dependency cycle" }
            dependencyCycleMessage + " Preview is not available. Check server logs for details."
        }
    }

    override fun renderExceptionMessage(): Boolean {
        return true
    }

    private fun translatePathToErrorMessage(): String {
        val result = StringBuilder()
        // This is the first path entry with the cycled leaf's id. Entries before it lead into the
        // cycle without being part of it, so they are skipped. If no entry matches, index is -1
        // and every entry is rendered.
        val index = path.indexOfFirst { it.payload.toId() == cycledLeaf.payload.toId() }

        path.forEachIndexed { i, task ->
            if (i >= index) {
                result.append(
                    restoreRealDependenciesAndAggregationsAsString(
                        if (i == path.size - 1) cycledLeaf else path.elementAt(i + 1), task
                    )
                )
            }
        }

        return result.toString()
    }

    private fun restoreRealDependenciesAndAggregationsAsString(
        blocking: MemoryTask<*, *>,
        dependent: MemoryTask<*, *>
    ): String {
        var result = "* ${dependent.payload.toId()} $dependencyLinkName ${blocking.payload.toId()}"
        // Both first() calls throw if nothing matches; the message builder's catch turns that into
        // the fallback text.
        val generatedDependency = dependent.generatedDependencies.first { it.blocking == blocking }
        val realDependency = generatedDependency.reasons.first()

        // A difference here means the edge was inherited through aggregation rather than declared
        // directly.
        if (blocking != realDependency.blocking || dependent != realDependency.dependent) {

            val leftParentChain = mutableListOf<MemoryTask<*, *>>()
            if (blocking != realDependency.blocking) {
                leftParentChain.add(blocking)

                var parent = blocking.parent
                // Climbs from the blocking task until it meets the real blocking task or runs out
                // of parents. The real task is added only if it was found.
                while (parent != null && parent != realDependency.blocking) {
                    leftParentChain.add(parent)
                    parent = parent.parent
                }

                if (parent != null) {
                    leftParentChain.add(parent)
                }
            }

            val rightParentChain = mutableListOf<MemoryTask<*, *>>()
            if (dependent != realDependency.dependent) {
                rightParentChain.add(dependent)

                var parent = dependent.parent
                while (parent != null && parent != realDependency.dependent) {
                    rightParentChain.add(parent)
                    parent = parent.parent
                }

                if (parent != null) {
                    rightParentChain.add(parent)
                }
            }

            // For example, if blocking A has parent P, and P is the real blocking task, the line
            // reads "* B dep A (as B dep P, P agg A)". Reversing the chain lists the ancestor
            // first.
            result += " (as "
            val list = mutableListOf<String>()
            list.add(
                realDependency.dependent.payload.toId() + " $dependencyLinkName " + realDependency.blocking.payload.toId()
            )
            if (leftParentChain.isNotEmpty()) {
                list.add(
                    leftParentChain.reversed()
                        .joinToString(" $aggregationLinkName ") { it.payload.toId() }
                )
            }
            if (rightParentChain.isNotEmpty()) {
                list.add(
                    rightParentChain.reversed()
                        .joinToString(" $aggregationLinkName ") { it.payload.toId() }
                )
            }
            result += "${list.joinToString(", ")})"
        }

        // Each edge ends with a newline, so the joined path prints one edge per line.
        result += "\n"
        return result
    }
}
