/*
 * Supplies the names of the aggregation and dependency links.
 */
package jetbrains.youtrack.reports.impl.gantt

interface LinkNameResolver {
    fun aggregationLinkName(): String
    fun dependencyLinkName(): String
}
