/*
 * Capacity config that holds an integer work-in-progress limit and owns an optional sort property.
 * Reads of sortProperty go through wrapSortProperty, which picks the concrete sort class from the
 * raw stored entity's model type. Updates copy the limit first, then the sort property, and then
 * save the child.
 */
package jetbrains.youtrack.reports.impl.gantt.gap.capacity

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.ChildWrapper
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.gantt.XdCustomOrderSort
import jetbrains.youtrack.reports.impl.gantt.XdFieldSort
import jetbrains.youtrack.reports.impl.gantt.XdMaxWorkInProgressCapacityConfig
import jetbrains.youtrack.reports.impl.gap.Report
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlin.reflect.KProperty

open class MaxWorkInProgressCapacityConfig : CapacityConfig() {
    companion object {
        /**
         * Keys are model entity types; only these two map to sort classes, and any other type
         * takes the fallback in wrapSortProperty.
         */
        private val sortPropertyClassesMapping: Map<XdEntityType<XdEntity>, Class<out DatabaseEntity>> = hashMapOf(
                XdFieldSort to FieldGanttSortProperty::class.java,
                XdCustomOrderSort to CustomOrderGanttSortProperty::class.java
        )

        /**
         * A missing child returns null, so an unset sort property reads as null instead of being
         * wrapped.
         */
        fun wrapSortProperty(sortProperty: jetbrains.exodus.entitystore.Entity?): GanttSortProperty? {
            if (sortProperty == null) {
                return null
            }
            // Types missing from the model are treated as reports
            val entityType = XdModel[sortProperty.type]?.entityType ?: XdReport
            // Example: a stored XdFieldSort resolves to FieldGanttSortProperty, while a type
            // absent from the model becomes XdReport above and then takes the Report default.
            val targetType = sortPropertyClassesMapping.getOrDefault(entityType, Report::class.java)
            return XodusDatabase.wrap(targetType, sortProperty) as GanttSortProperty
        }
    }

    override val xdEntity: XdMaxWorkInProgressCapacityConfig by entityDelegate()

    var maxWorkInProgress by integer()
    /**
     * The anonymous ChildWrapper keeps the parent link to capacityConfig but overrides reading, so
     * the concrete class comes from the stored entity's type.
     */
    var sortProperty: GanttSortProperty? by nullableDelegate {
        object : ChildWrapper<MaxWorkInProgressCapacityConfig, GanttSortProperty>(GanttSortProperty::class.java, GanttSortProperty::capacityConfig) {
            override fun getValue(thisRef: MaxWorkInProgressCapacityConfig, property: KProperty<*>) = wrapSortProperty(getRawValue(property, thisRef))
        }
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, MaxWorkInProgressCapacityConfig::maxWorkInProgress)
        // After the link is applied, the block saves the sort property held by its argument when
        // it is non-null, so the child's own fields are stored as well.
        apply(that, MaxWorkInProgressCapacityConfig::sortProperty) {
            it.sortProperty?.save()
        }
    }
}
