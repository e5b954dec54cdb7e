/*
 * Turns a raw range entity into the wrapper class that matches its stored type. The map pairs each
 * persistent range type with its wrapper class. wrapTimeRange looks up the entity's type in
 * XdModel, picks the class from the map, and lets XodusDatabase wrap the entity as that class.
 */
package jetbrains.youtrack.reports.impl.gap.ranges

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.reports.impl.XdFixedTimeRange
import jetbrains.youtrack.reports.impl.XdMovingTimeRange
import jetbrains.youtrack.reports.impl.XdNamedTimeRange
import jetbrains.youtrack.reports.impl.XdReport
import jetbrains.youtrack.reports.impl.gap.Report
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel

object TimeRanges {
    private val timeRangeClassesMapping = hashMapOf<XdEntityType<XdEntity>, Class<out DatabaseEntity>>(
            XdFixedTimeRange as XdEntityType<XdEntity> to FixedTimeRange::class.java,
            XdNamedTimeRange  as XdEntityType<XdEntity> to NamedTimeRange::class.java,
            XdMovingTimeRange  as XdEntityType<XdEntity> to MovingTimeRange::class.java
    )

    fun wrapTimeRange(config: Entity): AbstractTimeRange {
        // An entity type that XdModel does not know is looked up as XdReport. Any key missing from
        // the map resolves to Report::class.java through getOrDefault.
        val targetType = timeRangeClassesMapping.getOrDefault((XdModel.get(config.type)?.entityType ?: XdReport) as XdEntityType<XdEntity>, Report::class.java)
        return XodusDatabase.wrap(targetType, config) as AbstractTimeRange
    }
}
