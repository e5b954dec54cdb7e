package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1_opposite_single

class XdElkaDefaultGroupSettings(entity: Entity) : XdElkaGroupSettings(entity) {
    companion object : XdNaturalEntityType<XdElkaDefaultGroupSettings>("CustomDistributionDefaultGroupSettings", TransientStoreContainer)

    val report by xdLink1_opposite_single<XdElkaDefaultGroupSettings, XdElkaReport>(XdElkaReport::defaultGroup, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.CASCADE)
}
