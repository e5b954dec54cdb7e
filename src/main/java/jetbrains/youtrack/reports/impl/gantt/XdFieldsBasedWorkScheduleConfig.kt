/*
 * Stores, in the transient store, a work schedule configuration that points to two optional custom
 * field prototypes, one for the start date and one for the due date. Before each flush it runs the
 * parent checks and then reports a user-facing failure if a linked prototype is not of the date
 * type.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.userFriendlyFail
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1

class XdFieldsBasedWorkScheduleConfig(entity: Entity) : XdWorkScheduleConfig(entity) {
    companion object : XdNaturalEntityType<XdFieldsBasedWorkScheduleConfig>(
            "FieldsBasedWorkScheduleConfig", TransientStoreContainer
    )

    /**
     * Optional link, so it may be null; a null link means no field is configured and the type
     * check skips it.
     */
    var startDateField by xdLink0_1(XdCustomFieldPrototype)

    var dueDateField by xdLink0_1(XdCustomFieldPrototype)

    /**
     * The parent's validation runs first, then the start date field is checked, then the due date
     * field.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        assertDateField(
                startDateField, localizer.localizedMsg("FieldsBasedWorkScheduleConfig.Start_date_field_should_have_type_date")
        )
        assertDateField(
                dueDateField, "Due date field should have type date"
        )
    }

    /**
     * Reports badTypeMessge only when a prototype is linked and its type differs from
     * dateFieldType, so an unset link passes.
     */
    private fun assertDateField(prototype: XdCustomFieldPrototype?, badTypeMessge: String) {
        if (prototype != null && prototype.type != dateFieldType) {
            // A removed entity is not attached to the failure
            val failedEntity: XdEntity? = if (isRemoved) null else this
            userFriendlyFail(badTypeMessge, failedEntity)
        }
    }
}
