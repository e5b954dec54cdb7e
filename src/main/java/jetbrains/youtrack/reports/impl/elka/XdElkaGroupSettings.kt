/*
 * Declares the abstract group settings entity type that the default and project group types
 * extend, so that every group carries its own list of query settings.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdLink0_N

abstract class XdElkaGroupSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdElkaGroupSettings>("CustomDistributionGroupSettings", TransientStoreContainer)

    /**
     * Zero or more query settings; deleting a linked query settings entity only removes it from
     * this list and leaves the group in place.
     */
    val queries: XdMutableQuery<XdElkaQuerySettings> by xdLink0_N(XdElkaQuerySettings, onTargetDelete = OnDeletePolicy.CLEAR)
}
