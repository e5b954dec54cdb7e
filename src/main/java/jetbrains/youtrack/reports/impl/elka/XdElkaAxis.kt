/*
 * Persistent report axis entity, stored as CustomDistributionAxis in the transient store, owned by
 * query settings through their field link.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.reports.impl.XdReportAxis

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

class XdElkaAxis(entity: Entity) : XdReportAxis(entity) {

    companion object : XdNaturalEntityType<XdElkaAxis>("CustomDistributionAxis", TransientStoreContainer)

    var settings: XdElkaQuerySettings by xdParent(XdElkaQuerySettings::field)
}
