/*
 * Stores a Gantt report's capacity settings as a child entity of XdGanttReport, with an optional
 * link to the custom field that supplies each issue's assignee. Before a flush, it fails if the
 * linked field is not of single-user type. getIssueAssignee reads that field from an issue.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.userFriendlyFail
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdParent

open class XdCapacityConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdCapacityConfig>("CapacityConfig", TransientStoreContainer)

    var report: XdGanttReport by xdParent(XdGanttReport::capacityConfig)

    var assigneeField: XdCustomFieldPrototype? by xdLink0_1(XdCustomFieldPrototype)

    override fun beforeFlush() {
        super.beforeFlush()
        /**
         * The type is compared by identity with the single-user field type.
         */
        if (assigneeField != null && assigneeField?.type !== singleUserFieldType) {
            // A removed entity is reported without passing itself to the failure.
            if (isRemoved) {
                userFriendlyFail("Field should have user type")
            } else {
                userFriendlyFail("Field should have user type", this)
            }
        }
    }

    fun getIssueAssignee(issue: XdIssue): XdUser? {
        // Returns null when no field is set, the issue has no value, or the first value is not an
        // XdUser.
        return assigneeField?.getValues(issue)?.firstOrNull() as? XdUser
    }
}
