/*
 * Converts between timestamps and work-day offsets counted from reportStartDate, using
 * workDaysMask to tell which weekdays count as work days. calculate(Long) turns a timestamp into a
 * number of work days since the start. calculate(Double) turns a fractional work-day offset back
 * into a timestamp in the owner's time zone, snapping start points forward and end points back
 * onto work days. Both overloads first reject settings with no work days, then count whole weeks
 * as daysAWeek work days each and check only the leftover days against the mask.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.youtrack.reports.ReportCalculationException
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import kotlin.math.floor

/**
 * daysAWeek is the number of work days in one calendar week, and workDaysMask holds one bit per
 * weekday with Sunday at bit 0.
 */
class TimestampCalculator(
        val daysAWeek: Int,
        val workDaysMask: Int,
        val reportStartDate : Long,
        val ownerTimeZone: DateTimeZone
) {
    companion object {
        const private val MILLIS_IN_DAY = 24 * 60 * 60 * 1000L
    }

    fun calculate(time: Long): Double {
        assertTimeTrackingSettingsInited()

        val startDate = DateTime(reportStartDate, ownerTimeZone)
        // The input is cut to the start of its UTC day, while startDate keeps its time of day in
        // the owner zone.
        val timeValue = DateTime(time, DateTimeZone.UTC).withTimeAtStartOfDay()
        val daysBetween = Days.daysBetween(startDate, timeValue).getDays()
        // A time on or before the report start gives zero work days.
        if (daysBetween <= 0) {
            return 0.0
        }

        // full weeks contribute daysAWeek work days each, the remaining days are checked one by one
        var weeksBetween = daysBetween / 7
        // For example, with daysBetween 10 and daysAWeek 5, one full week adds 5 work days and the
        // loop then checks the 3 remaining days.
        var workDays = weeksBetween * daysAWeek

        var current = startDate.plusWeeks(weeksBetween)
        while (current < timeValue) {
            // Joda numbers Sunday as 7, so the modulo turns it into 0 to match the mask layout.
            if (isWorkDay(current.dayOfWeek % 7, workDaysMask)) {
                ++workDays
            }
            current = current.plusDays(1)
        }

        return workDays.toDouble()
    }

    fun calculate(daysFromStart: Double, isStartPoint: Boolean = false): Long {
        assertTimeTrackingSettingsInited()

        val timeZone = ownerTimeZone
        val startDate = reportStartDate

        // days is really a count of whole weeks: with daysFromStart 7.5 and daysAWeek 5 it is 1,
        // which leaves 2.5 days (216,000,000 ms) as the remainder.
        val days = floor(daysFromStart / daysAWeek).toInt()
        var reminder = floor((daysFromStart - days * daysAWeek) * MILLIS_IN_DAY).toLong()

        val dt = startDate + days * 7 * MILLIS_IN_DAY

        val d0 = DateTime(dt, timeZone)
        val dow0 = d0.dayOfWeek % 7

        // t0 and t1 bound the calendar day holding dt in the owner zone, and t1 is the following
        // midnight.
        var t0 = d0.withTime(0, 0, 0, 0).millis
        var t1 = d0.withTime(23, 59, 59, 999).millis + 1

        // An offset of zero maps to midnight of the first work day on or after the start day.
        if (daysFromStart == 0.0) {
            var t0_dow0 = dow0
            while (!isWorkDay(t0_dow0, workDaysMask)) {
                t0 += MILLIS_IN_DAY
                t0_dow0 = (t0_dow0 + 1) % 7
            }
            return t0 // start of 1st work day
        }

        // An offset that is exactly a whole number of weeks falls on a day boundary, so the result
        // depends only on whether this is a start or an end point.
        if (reminder == 0L) {
            if (isStartPoint) {
                if (isWorkDay(dow0, workDaysMask)) {
                    return dt
                }
                // start date should be on a work day
                var t0_dow0 = dow0
                while (!isWorkDay(t0_dow0, workDaysMask)) {
                    t0 += MILLIS_IN_DAY
                    t0_dow0 = (t0_dow0 + 1) % 7
                }
                return t0
            } else {
                // end date on previous + 1 day
                var t1_dow0 = dow0
                if (isWorkDay(dow0, workDaysMask)) {
                    // If the day before dt is also a work day, dt itself closes that day;
                    // otherwise the end steps back to the previous day.
                    if (isWorkDay((DateTime(dt - 1, timeZone)).dayOfWeek % 7, workDaysMask)) {
                        return dt
                    } else {
                        t1 -= MILLIS_IN_DAY
                        t1_dow0 = (t1_dow0 + 6) % 7
                    }
                }
                // end date should be on a work day
                while (!isWorkDay(t1_dow0, workDaysMask)) {
                    t1 -= MILLIS_IN_DAY
                    t1_dow0 = (t1_dow0 + 6) % 7
                }
                return t1
            }
        } else {
            // The remainder is lengthened by dt's offset within its day, so the walk below can
            // begin at midnight t0.
            reminder += (dt - t0)

            var lastDay: Long = t0
            var endInTheMiddleOfDay = false
            var t = t0
            var t_dow = dow0
            // Each work day uses up to a full day of the remainder and non-work days are skipped;
            // lastDay marks where the used time ends.
            while (reminder > 0) {
                if (isWorkDay(t_dow, workDaysMask)) {
                    val r = Math.min(reminder, MILLIS_IN_DAY)
                    if (reminder < MILLIS_IN_DAY) {
                        endInTheMiddleOfDay = true
                    }
                    reminder -= r
                    lastDay = t + r
                }
                t += MILLIS_IN_DAY
                t_dow = (t_dow + 1) % 7
            }

            // A partly used final day leaves t_dow one day past it, so it is stepped back to the
            // day holding lastDay.
            if (endInTheMiddleOfDay) {
                t_dow = (t_dow + 6) % 7
            }

            // A start point that falls on a non-work day moves forward in whole days until it
            // reaches a work day.
            if (isStartPoint) {
                // ensure, that start date is on a work day
                while (!isWorkDay(t_dow, workDaysMask)) {
                    t_dow = (t_dow + 1) % 7
                    lastDay += MILLIS_IN_DAY
                }
            }

            return lastDay
        }
    }

    private fun assertTimeTrackingSettingsInited() {
        // Settings with no work days are rejected before any counting or division by daysAWeek.
        if (daysAWeek == 0 || workDaysMask == 0) {
            throw ReportCalculationException("The report cannot be calculated. The work days are not defined in the time tracking settings.")
        }
    }

    // day of week: 0 = Sunday ... 6 = Saturday, one bit per day in the mask
    private fun isWorkDay(dw: Int, workDaysMask: Int): Boolean {
        // With mask 62 (bits 1–5, Monday to Friday), Sunday (dw 0) tests bit 1 and gives false.
        return (1 shl dw and workDaysMask) != 0
    }
}
