/*
 * Persists a capacity setting that caps work in progress as a whole number, with an optional child
 * sort property, and checks that cap each time the entity is flushed.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.userFriendlyFail
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdIntProp

class XdMaxWorkInProgressCapacityConfig(entity: Entity) : XdCapacityConfig(entity){
    companion object : XdNaturalEntityType<XdMaxWorkInProgressCapacityConfig>("MaxWorkInProgressCapacityConfig", TransientStoreContainer)

    var maxWorkInProgress by xdIntProp()
    /**
     * At most one sort property, owned by this config and paired with
     * XdSortProperty.capacityConfig.
     */
    var sortProperty: XdSortProperty? by xdChild0_1(XdSortProperty::capacityConfig)

    override fun beforeFlush() {
        super.beforeFlush()
        /**
         * Zero fails as well as negatives, e.g. maxWorkInProgress = 0.
         */
        if (maxWorkInProgress <= 0) {
            // A removed entity is reported without itself as the subject; otherwise this entity is
            // passed along.
            if (isRemoved) {
                userFriendlyFail(
                    localizer.localizedMsg("MaxWorkInProgressCapacityConfig.Max_work_in_progress_can_t_be_less_then_zero")
                )
            }
            userFriendlyFail(
                localizer.localizedMsg("MaxWorkInProgressCapacityConfig.Max_work_in_progress_can_t_be_less_then_zero"),
                this
            )
        }
    }
}
