package jetbrains.youtrack.reports.oldRest

import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.timetracking.workTimeSettings

import org.joda.time.Period

fun String.toValuePresentation(valueType: String): OldValuePresentation {
    return when (valueType) {
        "int" -> OldValuePresentation(Integer.parseInt(this), this)
        "Period" -> OldValuePresentation(Integer.parseInt(this), workTimeSettings.format(Integer.parseInt(this)))
        "float" -> OldValuePresentation(java.lang.Float.parseFloat(this), this)
        else -> throw IllegalStateException("unknown field type $valueType")
    }
}

private fun Period.toPeriodPresentation(): String {
    val minutes = minutes
    val hours = hours
    val mStr = if (minutes > 0) "$minutes${localizer.localizedMsg("TimeTracking.m")}" else ""
    val hStr = if (hours > 0) "$hours${localizer.localizedMsg("TimeTracking.h")}${if (minutes > 0) " " else ""}" else ""
    return hStr + mStr;
}
