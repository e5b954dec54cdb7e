/*
 * Gives a sprint-bound report its issue query, its issue set and its date window. The query comes
 * from the report settings of the sprint's agile board, and it feeds both the effective query and
 * the issue list. datePeriod moves the sprint dates into the owner's timezone of that agile board
 * and falls back to a span of sprintLength.
 */
package jetbrains.youtrack.reports.impl.agile

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.RangeDatePeriod
import jetbrains.youtrack.agile.persistence.XdSprint
import jetbrains.youtrack.agile.persistence.getReportedIssues
import jetbrains.youtrack.api.dates.getDateFinishInTimezone
import jetbrains.youtrack.api.dates.shiftTimeToZone
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.timezone
import kotlinx.dnq.query.XdQuery
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period

interface XdSprintBasedReport {
    val sprint: XdSprint

    /**
     * This default span is used when a sprint lacks a start, a finish or both, and implementers
     * may override it.
     */
    val sprintLength: Period
        get() = Period.weeks(2)

    val issuesQuery: String?
        get() = sprint.agile.reportSettings.issuesQuery

    val effectiveQuery: String?
        get() = getSprintBasedQuery(sprint, issuesQuery)

    /**
     * Takes the sprint's reported issues under issuesQuery, then passes them through
     * filterCardSubtasks with the same sprint.
     */
    val issues: XdQuery<XdIssue>
        get() = filterCardSubtasks(sprint.getReportedIssues(issuesQuery), sprint)

    fun datePeriod(now: Long): DatePeriod {
        val ownerZone = sprint.agile.owner.timezone()
        val sprintStartInUTC = sprint.start
        val sprintFinishInUTC = sprint.finish
        val (sprintStart, sprintFinish) = if (sprintStartInUTC == null && sprintFinishInUTC == null) {
            // With neither date set, the window ends at getDateFinishInTimezone(now) and starts
            // one millisecond after that function's value for now minus sprintLength.
            val sprintStart = getDateFinishInTimezone(DateTime(now).minus(sprintLength).millis, ownerZone) + 1
            sprintStart to getDateFinishInTimezone(now, ownerZone)
        } else {
            // a sprint with only one of its dates set lasts the default sprint length
            (sprintStartInUTC ?: DateTime(sprintFinishInUTC).minus(sprintLength).millis).shiftTimeToZone(DateTimeZone.UTC, ownerZone) to
                    (sprintFinishInUTC ?: DateTime(sprintStartInUTC).plus(sprintLength).millis).shiftTimeToZone(DateTimeZone.UTC, ownerZone)
        }
        return RangeDatePeriod(sprintStart, sprintFinish)
    }

    /**
     * Read access is checked on the sprint's agile board, not on the sprint itself, and defaults
     * to the logged-in user.
     */
    fun canReadThis(user: XdUser = loggedInUser) = isAccessible(sprint.agile, Operation.READ, user)
}
