/*
 * Defines a persisted entity holding one query's settings: a required series link, a query string
 * and one required, owned axis.
 */
package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

class XdElkaQuerySettings(entity: Entity) : XdEntity(entity) {
    /**
     * The store uses the type name CustomDistributionQuerySettings, not the class name.
     */
    companion object : XdNaturalEntityType<XdElkaQuerySettings>("CustomDistributionQuerySettings", TransientStoreContainer)

    var series by xdLink1(XdElkaSeriesSettings)
    var query by xdStringProp()
    /**
     * XdElkaAxis's settings property links back to this owner.
     */
    var field by xdChild1(XdElkaAxis::settings)
}
