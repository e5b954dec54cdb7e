package jetbrains.youtrack.reports.impl.elka

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdRequiredStringProp

// A series of the custom distribution report: its name, the bar it is drawn in and its colour
class XdElkaSeriesSettings(entity: Entity) : XdEntity(entity) {
    /**
     * Bound to TransientStoreContainer under the entity type name
     * CustomDistributionSeriesSettings.
     */
    companion object : XdNaturalEntityType<XdElkaSeriesSettings>("CustomDistributionSeriesSettings", TransientStoreContainer)

    var name by xdRequiredStringProp()
    /**
     * bar and colorIndex are non-null Ints and default to 0 when unset.
     */
    var bar by xdIntProp()
    var colorIndex by xdIntProp()
}
