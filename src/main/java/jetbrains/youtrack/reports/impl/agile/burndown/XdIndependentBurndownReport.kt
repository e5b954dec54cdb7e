/*
 * Defines a burndown report entity that stores its own time range and its own original and
 * remaining estimation field links. It supplies the base burndown logic with issues from
 * reportsService, a date period from range, and the estimation fields. A remaining field that
 * cannot be used is read as null, and time tracking is then requested instead.
 * requiresRecalculation and beforeFlush both react to changes in these links; beforeFlush clears
 * or rejects invalid field pairs before the entity is written.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.reports.impl.RangeReport
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.reportsService
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.util.hasChanges

class XdIndependentBurndownReport(entity: Entity) : XdBurndownReport(entity), RangeReport {

    companion object : XdReportEntityType<BurndownReportDataJson, XdIndependentBurndownReport>("IndependentBurndownReport")

    @Suppress("RedundantVisibilityModifier")
    public var _estimationPrototype by xdLink0_1(XdCustomFieldPrototype, "estimationPrototype", onTargetDelete = OnDeletePolicy.CLEAR)

    @Suppress("RedundantVisibilityModifier")
    public var _remainingEstimationPrototype by xdLink0_1(XdCustomFieldPrototype, "remainingEstimationPrototype", onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * CASCADE deletes the linked range together with this report, so the range belongs to this
     * report alone.
     */
    var range by xdLink1(XdAbstractTimeRange, onDelete = OnDeletePolicy.CASCADE)

    override val issues: XdQuery<XdIssue> get() = reportsService.issuesOf(this, null)

    override fun datePeriod(now: Long) = range.getRange(now)

    override val originalEstimationPrototype get() = _estimationPrototype

    // The remaining estimation field is only used when it differs from the estimation field but has the same type
    override val remainingEstimationPrototype: XdCustomFieldPrototype? get() {
        // For example, estimation A with remaining A gives null, and so does A of one type with B
        // of another; an unset remaining field also gives null, because a non-null type never
        // equals null.
        return when {
            _estimationPrototype == null       -> null
            _estimationPrototype == _remainingEstimationPrototype -> null
            _estimationPrototype?.type != _remainingEstimationPrototype?.type -> null
            else                               -> _remainingEstimationPrototype
        }
    }

    /**
     * Time tracking is requested only when no usable remaining field is left and
     * canUseTimeTracking holds.
     */
    override val requestedTimeTracking get() = remainingEstimationPrototype == null && canUseTimeTracking

    override val type get() = "burndown"

    /**
     * Any change to the field links or the range invalidates the data computed so far.
     */
    override fun requiresRecalculation(): Boolean =
            super.requiresRecalculation()
                    || hasChanges(XdIndependentBurndownReport::_estimationPrototype)
                    || hasChanges(XdIndependentBurndownReport::range)
                    || hasChanges(XdIndependentBurndownReport::_remainingEstimationPrototype)


    override fun findRange(): XdAbstractTimeRange = range

    override fun isAddEvent(event: XdIssueEvent) = event.memberName == null

    override fun beforeFlush() {
        super.beforeFlush()

        // Checks run only when a field link changed, so stored pairs are not checked again on
        // unrelated edits.
        if (hasChanges(XdIndependentBurndownReport::_estimationPrototype) || hasChanges(XdIndependentBurndownReport::_remainingEstimationPrototype)) {
            if (_estimationPrototype == null) {
                // Clearing the remaining link keeps it from being stored without an estimation
                // field.
                _remainingEstimationPrototype = null
            } else if (_estimationPrototype == _remainingEstimationPrototype) {
                throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("youtrack.reports.same_field_for_estimation_and_original")))
            }
            val remainingType = _remainingEstimationPrototype?.type
            val originalType = _estimationPrototype?.type
            // Types are compared only when both are set, so leaving the remaining field unset
            // passes.
            if (remainingType != null && originalType != null && remainingType != originalType) {
                throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("youtrack.reports.bad_type_estimation_and_original")))
            }
        }
    }
}
