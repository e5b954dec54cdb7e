/*
 * Clears a custom field from every capacity config that uses it as the assignee field once the
 * field's prototype is updated to the multi-user type.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class FieldTypeChangeListener : GlobalXdListener<XdCustomFieldPrototype>() {
    override fun updatedAsync(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
        // Only the current type is checked, so any update of a prototype that is already
        // multi-user also runs the query; it is a no-op when no config references the field.
        if (current.type == multiUserFieldType) {
            XdCapacityConfig.query(XdCapacityConfig::assigneeField eq current).asIterable().forEach {
                it.assigneeField = null
            }
        }
    }
}
