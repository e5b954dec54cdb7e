/*
 * Holds one series entry of a cumulative flow report, pairing a custom field with a color index.
 */
package jetbrains.youtrack.reports.impl.agile.cumulative

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

class XdFieldWithColor(entity: Entity): XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFieldWithColor>("FieldWithColor", TransientStoreContainer)

    var colorIndex by xdIntProp()
    /**
     * Required link; CASCADE deletes this entry when its XdField is deleted.
     */
    var field by xdLink1(XdField, onTargetDelete = OnDeletePolicy.CASCADE)
    /**
     * As a child in the report's series, this entry is deleted with its report.
     */
    var report by xdParent(XdIndependentCumulativeFlowReport::series)
}
