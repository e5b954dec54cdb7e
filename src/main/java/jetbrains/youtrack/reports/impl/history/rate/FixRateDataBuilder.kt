/*
 * Counts transitions into a state named "Fixed" as positive events and issue-creation events as
 * negative ones, for the per-day tallies of RateDataBuilder. The fixed states and the State field
 * id are looked up once, at construction.
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.category.issue.issueCreatedCategory
import jetbrains.youtrack.reports.impl.XdReport
import kotlinx.dnq.toXd
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

class FixRateDataBuilder(report: XdReport<*>, period: DatePeriod, now: Long) :
    RateDataBuilder(report, period, now) {
    /**
     * Every XdState with this name counts as fixed, however many there are.
     */
    private val fixedStates: Set<XdState> =
        XdState.query(XdState::name eq FIXED_STATE_VALUE_PRESENTATION).toSet()
    /**
     * Construction throws ReportCalculationException when findStatePrototype finds no state field.
     */
    private val stateMemberName: String = findStatePrototype().id

    override val positiveSeriesId: String
        get() = POSITIVE_SERIES_ID

    override val negativeSeriesId: String
        get() = NEGATIVE_SERIES_ID

    override fun isPositive(event: Event): Boolean {
        if (stateMemberName == event.memberName && event.type == XdEventType.MODIFY_LINK) {
            val added = event.addedLinks.firstOrNull()?.toXd<XdState>()
            val removed = event.removedLinks.firstOrNull()?.toXd<XdState>()
            // Only a move into a fixed state from a non-fixed state or from none counts. For
            // example, Open to Fixed counts, but a move between two Fixed-named states does not.
            return added != null &&
                    fixedStates.contains(added) &&
                    (removed == null || !fixedStates.contains(removed))
        }
        return false
    }

    override fun isNegative(event: Event): Boolean {
        return issueCreatedCategory.match(event)
    }

    override fun isInteresting(event: Event): Boolean {
        return true
    }

    companion object {
        private const val FIXED_STATE_VALUE_PRESENTATION = "Fixed"
        private const val POSITIVE_SERIES_ID = "fixed"
        private const val NEGATIVE_SERIES_ID = "reported"
    }
}
