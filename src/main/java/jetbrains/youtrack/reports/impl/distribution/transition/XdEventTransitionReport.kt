/*
 * Defines a stored report entity whose user-chosen source and target state sets are kept as two
 * many-valued links to fields. When the report computes its columns, each set is matched against
 * the allowed fields by presentation text. The report asks for recalculation whenever the base
 * report does, or when either link set has been edited.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson

import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

class XdEventTransitionReport(entity: Entity) : XdAbstractTransitionReport(entity) {
    companion object : XdReportEntityType<ColumnsDataJson, XdEventTransitionReport>("EventTransitionReport")

    /**
     * Deleting a linked field removes it from this set instead of blocking the deletion;
     * targetStates follows the same rule.
     */
    val sourceStates by xdLink0_N(XdField, onTargetDelete = OnDeletePolicy.CLEAR)

    val targetStates by xdLink0_N(XdField, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun isOnlyStatesFields() = false

    /**
     * Edits to either state set invalidate earlier results just as the base report's own changes
     * do.
     */
    override fun requiresRecalculation() = super.requiresRecalculation() ||
            hasChanges(XdEventTransitionReport::sourceStates) ||
            hasChanges(XdEventTransitionReport::targetStates)

    override fun getSourceBundleElements(allowed: XdQuery<XdField>) = getBundleElements(allowed, sourceStates)
    override fun getTargetBundleElements(allowed: XdQuery<XdField>) = getBundleElements(allowed, targetStates)

    // Keeps the allowed fields whose presentation matches one of the given states
    private fun getBundleElements(allowed: XdQuery<XdField>, states: XdQuery<XdField>): List<XdField> {
        // Matching is by presentation string, not entity identity, so every allowed field sharing
        // a chosen presentation passes, and an empty state set yields an empty list.
        val stateNames = states.asIterable().map { it.presentation }.toSet()
        return allowed.asIterable().filter {
            it.presentation in stateNames
        }
    }
}
