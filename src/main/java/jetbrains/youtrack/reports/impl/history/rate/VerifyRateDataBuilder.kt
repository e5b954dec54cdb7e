/*
 * Sorts state-field changes for a verify-rate series. At construction it reads every XdState once
 * and puts each into exactly one set: verified, fixed or open. Only state link changes that move
 * away from a fixed state are of interest. Moving into a verified state counts as positive, and
 * moving into an open state counts as negative. States created after construction belong to no
 * set.
 */
package jetbrains.youtrack.reports.impl.history.rate

import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.reports.impl.XdReport

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd

class VerifyRateDataBuilder(report: XdReport<*>, period: DatePeriod, now: Long) : RateDataBuilder(report, period, now) {

    private val verifiedStates = mutableSetOf<Entity>()
    private val fixedStates = mutableSetOf<Entity>()
    private val openStates = mutableSetOf<Entity>()
    /**
     * Event member names are compared with the id of the state prototype.
     */
    private val stateMemberName: String = findStatePrototype().id

    init {
        for (state in XdState.all().asIterable()) {
            val stateLc = state.name.lowercase()
            // The name prefix is checked before isResolved. A resolved state named "Verified"
            // therefore goes into verifiedStates, not fixedStates.
            if (stateLc.startsWith(VERIFIED_STATE_ROOT)) {
                verifiedStates.add(state.entity)
            } else if (state.isResolved()) {
                fixedStates.add(state.entity)
            } else {
                openStates.add(state.entity)
            }
        }
    }

    override val positiveSeriesId: String
        get() = POSITIVE_SERIES_ID

    override val negativeSeriesId: String
        get() = NEGATIVE_SERIES_ID

    override fun isPositive(event: Event): Boolean {
        // Only the first added link is checked. If nothing was added, firstOrNull gives null,
        // which matches no set.
        return verifiedStates.contains(event.addedLinks.firstOrNull())
    }

    override fun isNegative(event: Event): Boolean {
        return openStates.contains(event.addedLinks.firstOrNull())
    }

    override fun isInteresting(event: Event): Boolean {
        if (stateMemberName == event.memberName && event.type == XdEventType.MODIFY_LINK) {
            val added = event.addedLinks.firstOrNull()?.toXd<XdState>()
            val removed = event.removedLinks.firstOrNull()?.toXd<XdState>()
            // Example: Fixed→Verified is positive, and Fixed→Open is negative. Fixed→cleared is of
            // interest but neither positive nor negative. A change between two states with the
            // same name is ignored.
            return removed != null && fixedStates.contains(removed.entity) &&
                    (added == null || removed.name != added.name)
        }
        return false
    }

    companion object {
        private const val VERIFIED_STATE_ROOT = "verif"
        private const val POSITIVE_SERIES_ID = "verified"
        private const val NEGATIVE_SERIES_ID = "reopened"
    }

}
