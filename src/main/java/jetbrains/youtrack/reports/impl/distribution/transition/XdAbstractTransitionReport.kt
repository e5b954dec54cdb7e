/*
 * Base persistent entity for reports built from changes of one custom field over a time range. It
 * links the report to a time range, the tracked field prototype, a sort order and an x-axis, and
 * `requiresRecalculation` reports a change to any of the first three. `beforeFlush` rejects a
 * field that is missing from a readable project, or a non-state field when the subclass allows
 * only state fields. Subclasses supply the source and target bundle elements and that state-only
 * flag.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.reports.impl.RangeReport
import jetbrains.youtrack.reports.impl.XdAbstractTimeRange
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.XdReportAxis
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson
import jetbrains.youtrack.reports.impl.distribution.XdIssueReportSortOrder
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink1

abstract class XdAbstractTransitionReport(entity: Entity) : XdReport<ColumnsDataJson>(entity), RangeReport {

    override fun requiresRecalculation(): Boolean {
        // The report needs recalculation if the base class says so or if the field, range or sort
        // order changed; changes to xAxis or presentation alone do not cause it.
        return super.requiresRecalculation()
                || hasChanges(XdAbstractTransitionReport::customFieldPrototype)
                || hasChanges(XdAbstractTransitionReport::range)
                || hasChanges(XdAbstractTransitionReport::xSortOrder)
    }

    /**
     * Deleting the report also deletes its range.
     */
    var range by xdLink1(XdAbstractTimeRange, onDelete = OnDeletePolicy.CASCADE)

    /**
     * Deleting the field prototype deletes this report.
     */
    var customFieldPrototype by xdLink1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CASCADE)

    var xSortOrder by xdLink1(XdIssueReportSortOrder)

    /**
     * The axis is deleted together with the report, and deleting the axis deletes the report.
     */
    var xAxis by xdLink1(XdReportAxis, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CASCADE)

    var presentation by xdIntProp()

    override fun constructor() {
        super.constructor()
        // Each new report creates its own axis, so the required link is set before the first
        // flush.
        xAxis = XdReportAxis.new()
    }

    /**
     * Rejects transition fields that are not present for all readable projects,
     * and non-state fields for reports restricted to state fields.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        // Runs only when the field or projects changed. Readable projects minus the projects that
        // have an instance of the field must be empty: with readable A and B and the field only in
        // A, B remains and the flush fails.
        if ((hasChanges(XdAbstractTransitionReport::customFieldPrototype)
                        || hasChanges(XdAbstractTransitionReport::projects))
                && !readableProjects.exclude(customFieldPrototype.instances.mapDistinct { it.project }).isEmpty) {
            val incompatibleFieldErrorMessage = localizer.localizedMsg("EventTransitionReport.Transition_field_should_be_present_for_all_projects")
            throw when {
                // A removed report is not attached to the error.
                this.isRemoved -> ConstraintsValidationException(UserConstraintValidationException(incompatibleFieldErrorMessage))
                else -> ConstraintsValidationException(UserConstraintValidationException(incompatibleFieldErrorMessage, this.entity))
            }
        }
        // This check runs on every flush, whether or not the field changed.
        if (isOnlyStatesFields() && customFieldPrototype.type != singleStateFieldType) {
            val incompatibleFieldErrorMessage = localizer.localizedMsg("ReopenedDistributionReport.Transition_field_should_have_type_state")
            throw when {
                this.isRemoved -> ConstraintsValidationException(UserConstraintValidationException(incompatibleFieldErrorMessage))
                else -> ConstraintsValidationException(UserConstraintValidationException(incompatibleFieldErrorMessage, this.entity))
            }
        }
    }

    override val usedCustomFields: Iterable<XdCustomFieldPrototype> get() {
        // `listOfNotNull` drops the axis field when the axis has none.
        return listOfNotNull(customFieldPrototype, xAxis.customFieldPrototype)
    }

    abstract fun getSourceBundleElements(allowed: XdQuery<out XdField>): List<XdField>

    abstract fun getTargetBundleElements(allowed: XdQuery<out XdField>): List<XdField>

    override fun findRange(): XdAbstractTimeRange {
        return range
    }

    abstract fun isOnlyStatesFields(): Boolean

    companion object : XdReportEntityType<ColumnsDataJson, XdAbstractTransitionReport>("AbstractTransitionReport") {
    }
}
