/*
 * Defines the default group of an elka report as persistent group settings, inheriting the query
 * list from the base group settings entity type.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

class XdElkaDefaultGroupSettings(entity: Entity) : XdElkaGroupSettings(entity) {
    companion object : XdNaturalEntityType<XdElkaDefaultGroupSettings>("CustomDistributionDefaultGroupSettings", TransientStoreContainer)

    /**
     * Required back-link to the report's defaultGroup: deleting the report deletes this group, but
     * deleting this group while it still points to a report fails.
     */
    val report by xdLink1<XdElkaDefaultGroupSettings, XdElkaReport>(XdElkaReport::defaultGroup, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.CASCADE)
}
