// Stand-in of the YouTrack host for the reports module: the kind of the period field types.
package jetbrains.charisma.customfields.common

import org.joda.time.Period

/** A field type whose values are periods of work time. */
interface PeriodFieldTypeExt {
    /** The period as a text in work weeks, days, hours and minutes. */
    fun createStringFromValue(value: Period): String
}
