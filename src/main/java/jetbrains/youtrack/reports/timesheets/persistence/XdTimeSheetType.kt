/*
 * Defines a Xodus-DNQ enum entity, "TimeSheetType", whose three values are declared by delegates
 * on the companion type object.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdTimeSheetType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdTimeSheetType>("TimeSheetType", TransientStoreContainer) {
        /**
         * Each enumField delegate declares one named enum value; the empty blocks set no extra
         * fields.
         */
        val PREDEFINED by enumField {}
        val PROJECTS by enumField {}
        val AUTHORS by enumField {}
    }
}
