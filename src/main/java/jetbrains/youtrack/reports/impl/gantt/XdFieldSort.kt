/*
 * Sort property that names the field to sort by, either as a predefined presentation string or as
 * a custom field prototype. It also keeps a desc flag and an optional agile board. Deleting the
 * linked prototype or board also deletes this sort.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.persistence.FieldProvider
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdStringProp

class XdFieldSort(entity: Entity) : XdSortProperty(entity), FieldProvider {

    companion object : XdNaturalEntityType<XdFieldSort>("FieldSort", TransientStoreContainer) {
        /**
         * This is the persisted link name of the board property, which is passed explicitly below.
         */
        const val BOARD_LINK = "board"
    }

    override var predefinedFieldPresentation: String? by xdStringProp()

    var desc: Boolean by xdBooleanProp()

    override var customFieldPrototype: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CASCADE)

    var board: XdAgile? by xdLink0_1(XdAgile, BOARD_LINK, onTargetDelete = OnDeletePolicy.CASCADE)
}
