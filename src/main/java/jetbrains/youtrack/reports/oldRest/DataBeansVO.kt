/*
 * Helpers that turn raw report values into display form.
 */
package jetbrains.youtrack.reports.oldRest

import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.timetracking.workTimeSettings

import org.joda.time.Period

/**
 * "int" and "Period" parse as Integer, and Period is shown through workTimeSettings. A non-numeric
 * string throws NumberFormatException, and an unknown type tag throws IllegalStateException.
 */
fun String.toValuePresentation(valueType: String): OldValuePresentation {
    return when (valueType) {
        "int" -> OldValuePresentation(Integer.parseInt(this), this)
        "Period" -> OldValuePresentation(Integer.parseInt(this), workTimeSettings.format(Integer.parseInt(this)))
        "float" -> OldValuePresentation(java.lang.Float.parseFloat(this), this)
        else -> throw IllegalStateException("unknown field type $valueType")
    }
}

/**
 * Zero fields are dropped and seconds ignored: 1 week, 2 hours and 30 minutes gives "1w 2h 30m"
 * with localized units, and an all-zero period gives "".
 */
internal fun Period.toPeriodPresentation(): String =
    listOf(weeks to "w", days to "d", hours to "h", minutes to "m").filter { it.first > 0 }
        .joinToString(" ") { "${it.first}${localizer.localizedMsg("TimeTracking.${it.second}")}" }
