/*
 * Transition distribution that counts moves from a resolved state to an unresolved one. Only state
 * fields may be chosen as the report's field. Sources are the resolved states among the allowed
 * values, and targets are the unresolved ones.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable

// Issues reopened in the range: a state field changed from a resolved state to an unresolved one
class XdReopenedDistributionReport(entity: Entity) : XdAbstractTransitionReport(entity) {
    companion object : XdReportEntityType<ColumnsDataJson, XdReopenedDistributionReport>("ReopenedDistributionReport")

    /**
     * Limiting the report to state fields means every allowed value can be tested with isResolved.
     */
    override fun isOnlyStatesFields() = true

    override fun getSourceBundleElements(allowed: XdQuery<XdField>): List<XdField> {
        // Values that are not XdState are dropped from both lists.
        return allowed.asIterable().filter { it is XdState && it.isResolved() }
    }

    override fun getTargetBundleElements(allowed: XdQuery<XdField>): List<XdField> {
        return allowed.asIterable().filter { it is XdState && !it.isResolved() }
    }
}
