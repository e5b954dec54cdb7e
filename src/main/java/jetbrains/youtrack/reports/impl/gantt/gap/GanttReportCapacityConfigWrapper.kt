/*
 * Delegate that reads a Gantt report's capacity config child and returns it wrapped as the REST
 * class matching its persistent type, using GanttReport.wrapCapacityConfig.
 */
package jetbrains.youtrack.reports.impl.gantt.gap

import jetbrains.youtrack.gaprest.db.helpers.ChildWrapper
import jetbrains.youtrack.reports.impl.gantt.gap.capacity.CapacityConfig

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

class GanttReportCapacityConfigWrapper internal constructor(
        clazz: Class<CapacityConfig>,
        property: KProperty1<CapacityConfig, GanttReport?>
) :
    ChildWrapper<GanttReport, CapacityConfig>(clazz, property) {

    /**
     * A missing raw value makes the !! throw NullPointerException instead of returning null.
     */
    override fun getValue(thisRef: GanttReport, property: KProperty<*>): CapacityConfig =
            GanttReport.wrapCapacityConfig(getRawValue(property, thisRef)!!)
}
