/*
 * Defines a stored report variant that has no source elements. Its targets are the allowed state
 * fields whose name contains "verif", ignoring case. It reports that it works only with states
 * fields.
 */
package jetbrains.youtrack.reports.impl.distribution.transition

import java.util.Locale

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.reports.impl.XdReportEntityType
import jetbrains.youtrack.reports.impl.distribution.ColumnsDataJson

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable

class XdVerifiedDistributionReport(entity: Entity) : XdAbstractTransitionReport(entity) {
    companion object : XdReportEntityType<ColumnsDataJson, XdVerifiedDistributionReport>("VerifiedDistributionReport")

    override fun isOnlyStatesFields() = true

    override fun getSourceBundleElements(allowed: XdQuery<XdField>): List<XdField> {
        return emptyList()
    }

    override fun getTargetBundleElements(allowed: XdQuery<XdField>): List<XdField> {
        // Locale.ROOT keeps lowercasing independent of the server locale, so "Verified" and
        // "VERIFICATION" both match, while fields that are not XdState are dropped.
        return allowed.asIterable().filter { (it is XdState) && it.name.lowercase(Locale.ROOT).contains("verif") }
    }
}
