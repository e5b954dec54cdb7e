/*
 * Sorts issue events for a resolve-rate series. Events are of interest when they change the
 * "resolved" member or are issue-creation events. Positive events are those that set "resolved" to
 * a non-null value. The negative test accepts every event, and the series ids are "resolved" and
 * "unresolved".
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.issue.issueCreatedCategory
import jetbrains.youtrack.reports.impl.XdReport

class ResolveRateDataBuilder(report: XdReport<*>, period: DatePeriod, now: Long) :
        RateDataBuilder(report, period, now) {

    private val resolvedMemberName: String

    init {
        this.resolvedMemberName = "resolved"
    }

    override val positiveSeriesId: String
        get() = POSITIVE_SERIES_ID

    override val negativeSeriesId: String
        get() = NEGATIVE_SERIES_ID

    override fun isPositive(event: Event): Boolean {
        // Setting a resolution time counts as positive. Clearing it (new value null) is still of
        // interest but is not positive.
        return resolvedMemberName == event.memberName && event.newPropertyValue != null
    }

    override fun isNegative(event: Event): Boolean {
        // Gives true for any event, so this test filters nothing out.
        return true
    }

    override fun isInteresting(event: Event): Boolean {
        return resolvedMemberName == event.memberName ||
                issueCreatedCategory.match(event)
    }

    companion object {
        private const val POSITIVE_SERIES_ID = "resolved"
        private const val NEGATIVE_SERIES_ID = "unresolved"
    }

}
