/*
 * Builds the data for a burndown chart. The constructor turns the report period into timeline
 * bounds: from, dueDate and till. build() then calls init(), lets the subclass fill the per-day
 * DayData and sprintTotalEstimation through calculateRealBurndown, and then derives two series.
 * The ideal line spreads the total estimation evenly over the work days, and the remaining/spent
 * series accumulates each day's progress and spent values. The subclass must set
 * sprintTotalEstimation inside calculateRealBurndown, because both series read it afterwards.
 */
package jetbrains.youtrack.reports.impl.agile.burndown

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.reports.ReportCalculationMonitor
import jetbrains.youtrack.reports.impl.history.DayDistributedDataBuilder
import org.joda.time.DateTimeZone

abstract class BurndownDataBuilder(protected val report: XdBurndownReport, period: DatePeriod, now: Long) : DayDistributedDataBuilder<BurndownDataBuilder.DayData>(now) {
    protected var sprintTotalEstimation: Double = 0.0
    protected val dueDate: Long

    init {
        val startTimeInUserZone = period.from
        val finishTimeInUserZone = period.to

        from = startTimeInUserZone
        // Counts both ends of the period: if period.to is 9 days after period.from, daysInPeriod
        // is 10 and dueDate falls 10 days after from.
        val daysInPeriod = (finishTimeInUserZone - startTimeInUserZone) / MILLIS_PER_DAY + 1
        dueDate = startTimeInUserZone + (daysInPeriod * MILLIS_PER_DAY)
        val daysUntilTomorrow = (now - startTimeInUserZone) / MILLIS_PER_DAY + 1
        // Integer division caps the extension: 10 days give 15, and 7 days give 7 + 3 = 10.
        val daysInPeriodPlusHalf = daysInPeriod + daysInPeriod / 2

        // The timeline runs past the due date up to today, but no longer than one and a half periods
        val daysInExtendedPeriod =
                if (daysUntilTomorrow < daysInPeriod) daysInPeriod
                else if (daysUntilTomorrow < daysInPeriodPlusHalf) daysUntilTomorrow
                else daysInPeriodPlusHalf

        till = startTimeInUserZone + daysInExtendedPeriod * MILLIS_PER_DAY
    }

    data class BurndownData(val remain: List<Double>, val spent: List<Double>)

    protected abstract val yLabel: String

    private val xLabel: String
        get() = if (report.hidden)
            localizer.localizedMsg("BurndownDataBuilder.Sprint_timeline")
        else
            localizer.localizedMsg("BurndownDataBuilder.Timeline")

    /**
     * Subclasses return true to have the spent series included; otherwise build() sends null for
     * it.
     */
    open fun isSpentTimeCalculated(): Boolean = false

    protected abstract fun calculateRealBurndown(monitor: ReportCalculationMonitor)

    data class DayData(var ideal: Double = 0.0, var progress: Double = 0.0, var spent: Double = 0.0)

    override fun createDayData() = DayData()

    protected open fun getOverriddenInitialRemain(): Double? {
        return null
    }

    private fun calculateIdealBurndown(zone: DateTimeZone): List<Double> {
        val burndownTimes = HashSet<Long>()
        val trackingProvider = timeTrackingProvider
        // The range stops before dueDate, so the due date itself never counts as a burndown day.
        for (date in from until dueDate step MILLIS_PER_DAY) {
            if (trackingProvider.isWorkDay(date, zone)) {
                burndownTimes.add(date)
            }
        }

        val idealBurndown = ArrayList<Double>()
        // With an estimation of 40 and 5 work days, each work day removes 8. If there are no work
        // days, the ideal line stays flat.
        val burndownInDay =
                if (burndownTimes.isNotEmpty()) sprintTotalEstimation / burndownTimes.size
                else 0.0
        var currentRemain = sprintTotalEstimation

        // This range includes dueDate, so the ideal list holds daysInPeriod + 1 points.
        for (date in from..dueDate step MILLIS_PER_DAY) {
            // Each point is recorded before that day's burndown, so it shows what remains at the
            // start of the day.
            idealBurndown.add(currentRemain)
            if (burndownTimes.contains(date)) {
                currentRemain -= burndownInDay
            }
            // Keeps the ideal line from dipping below zero after repeated subtraction.
            if (currentRemain < 0) {
                currentRemain = 0.0
            }
        }

        return idealBurndown
    }

    fun build(monitor: ReportCalculationMonitor): BurndownReportDataJson {
        // Order matters here: the real burndown must run before the two series, because it
        // supplies sprintTotalEstimation and the per-day data that they read.
        init()
        calculateRealBurndown(monitor)

        val zone = this.report.owner.timezone()
        val ideal = calculateIdealBurndown(zone)
        val bd = calculateRemainingAndSpent()

        return BurndownReportDataJson(
                ideal, bd.remain, if (isSpentTimeCalculated()) bd.spent else null,
                from, dueDate, till, xLabel, yLabel, zone.id)
    }

    protected open fun calculateRemainingAndSpent(): BurndownData {
        val remain = ArrayList<Double>()
        val spent = ArrayList<Double>()

        val overriddenInitialRemain = getOverriddenInitialRemain()
        // A subclass may supply its own starting value; otherwise the series starts at the total
        // estimation.
        var currentRemain = overriddenInitialRemain ?: sprintTotalEstimation
        var currentSpent = 0.0
        var notCutOff = true

        for ((dayStart, dayData) in data) {
            remain.add(currentRemain)
            spent.add(currentSpent)
            // Because && binds tighter than ||, the series stops on a day that is either in the
            // future, or on or past the due date with nothing remaining. The point for that day
            // has already been added.
            if (currentRemain <= 0 && dayStart >= dueDate || dayStart > now) {
                notCutOff = false
                break
            }
            currentRemain -= dayData.progress
            currentSpent += dayData.spent
        }
        // If no cut-off happened, a closing point is added with the values after the last day's
        // changes.
        if (notCutOff) {
            remain.add(currentRemain)
            spent.add(currentSpent)
        }

        return BurndownData(remain, spent)
    }
}
