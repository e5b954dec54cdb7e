/*
 * Renders a value as an id: an issue's readable id, otherwise toString.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.core.persistent.issue.XdIssue

internal fun Any.toId() = if (this is XdIssue) {
    this.idReadable ?: this.toString()
} else {
    this.toString()
}
