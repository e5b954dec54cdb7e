/*
 * Supplies an issue's vote count as its integer report value.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue

internal class VotesAccessor : IntAccessor() {

    override fun getValue(issue: XdIssue): Int = issue.votes
}
