/*
 * Holds a burndown chart's daily series with its start, due and end times, and turns them into a
 * short summary of days left and remaining effort. The summary finds the last day with a
 * non-negative remaining value and compares that day's date to the due date. It then formats the
 * final remaining value according to the estimation field's type.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.customfields.common.PeriodFieldTypeExt
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.reports.impl.agile.TimeConverting
import org.joda.time.DateTimeConstants
import kotlin.math.roundToInt

data class BurndownReportDataJson(
    val ideal: List<Double>,
    val remain: List<Double>,
    val spent: List<Double>?,
    override val from: Long,
    val dueDate: Long,
    val till: Long,
    val xlabel: String,
    val ylabel: String,
    override val zoneId: String
) : TimeConverting {

    fun getRemainingEffortPresentation(estimationField: XdCustomFieldPrototype?): String {
        // Gives the index of the last non-negative entry, or 0 when there is none; e.g. remain
        // [5.0, 3.0, -1.0] gives 1, so lastDate is one day after from.
        val lastIndex = remain.indexOfLast { it >= 0 }.let { if (it < 0) 0 else it }
        val msInDay = DateTimeConstants.MILLIS_PER_DAY.toLong()
        val lastDate = from + lastIndex * msInDay

        if (lastDate > dueDate) {
            val now = System.currentTimeMillis()
            // The overdue count is measured from now, not from lastDate, and integer division
            // truncates to whole days.
            val daysAfterDue = (now - dueDate) / msInDay
            return localizer.localizedMsg("BurndownReportResult.{0}_days_overdue", daysAfterDue)
        }

        val diff = (dueDate - lastDate).toDouble() / msInDay


        // E.g. a due date 2.5 days after lastDate rounds to 3 days left.
        val daysLeft = diff.roundToInt()

        // Reads the final entry, not the one found above; a negative final value counts as zero.
        val remainingEffort = remain.last().let { if (it < 0) 0.0 else it }
        val remainingEffortInt: Int = remainingEffort.roundToInt()

        val dash = " — "
        return localizer.localizedMsg("BurndownReportResult.{0}_daysleft", daysLeft) +
            when {
                estimationField == null -> dash +
                    localizer.localizedMsg("BurndownReportResult.{0}_Issues", remainingEffortInt)
                // Period fields append a formatted period only when the rounded effort is
                // positive.
                estimationField.type is PeriodFieldTypeExt -> if (remainingEffortInt > 0) {
                    dash + periodFieldType.createStringFromValue(
                        timeTrackingProvider.getPeriod(remainingEffortInt)
                    )
                } else ""
                // Near-zero effort appends nothing for the remaining field types, since null and
                // period fields were handled first.
                remainingEffort < 0.00001 -> ""
                // Integer fields show whole points; other types keep one decimal, e.g. 2.46 shows
                // as 2.5.
                estimationField.type == integerFieldType -> dash +
                    localizer.localizedMsg("BurndownReportResult.{0}_story_points", remainingEffortInt)
                else -> dash + String.format("%.1f", remainingEffort) + " " +
                    localizer.localizedMsg("BurndownReportResult.story_points")
            }
    }
}
