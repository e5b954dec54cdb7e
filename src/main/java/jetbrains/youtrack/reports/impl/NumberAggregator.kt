/*
 * Exposes a running total that grows or shrinks per issue or per value string, with increase
 * defaulting to true.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface NumberAggregator {
    fun aggregate(issue: XdIssue, increase: Boolean = true): String
    fun aggregate(valueStr: String, increase: Boolean = true)
    val aggregationStr: String
}
