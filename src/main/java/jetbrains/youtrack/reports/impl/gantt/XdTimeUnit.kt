/*
 * Defines the persisted time-unit enum and converts each unit to days using the configured
 * work-time settings.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdTimeUnit(entity: Entity) : XdEnumEntity(entity) {

    companion object : XdEnumEntityType<XdTimeUnit>("TimeUnit", LegacyStoreContainer) {
        val MINUTE by enumField { }
        val HOUR by enumField { }
        val DAY by enumField { }
        val WEEK by enumField { }
    }

    /**
     * Example: with 480 minutes a day, MINUTE gives 1/480, HOUR gives 1/(480/60) = 0.125, WEEK
     * gives daysAWeek, and DAY falls through to 1.
     */
    fun asDays(): Float {
        return if (this == MINUTE) 1f / workTimeSettings.minutesADay
        else when (this) {
            HOUR -> 1f / (workTimeSettings.minutesADay.toFloat() / 60)
            WEEK -> 1f * workTimeSettings.daysAWeek
            else -> 1f
        }
    }
}
