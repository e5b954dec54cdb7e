// Stand-in of the YouTrack host for the reports module: named date ranges computed for now in the user's zone.
package jetbrains.charisma.parser

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.RangeDatePeriod
import jetbrains.charisma.persistent.XdNamedRange
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.timezone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.springframework.stereotype.Component

@Component("dateFieldService")
class DateFieldService {
    /** The range's period around now, in the logged-in user's zone (UTC without a user); null for an unknown range. */
    fun findDatePeriod(range: XdNamedRange, now: Long = System.currentTimeMillis()): DatePeriod? {
        val today = DateTime(now, loggedInUserOrNull?.timezone() ?: DateTimeZone.UTC).withTimeAtStartOfDay()
        val week = today.withDayOfWeek(1)
        val month = today.withDayOfMonth(1)
        val year = today.withDayOfYear(1)
        val (start, end) = when (range.name) {
            "THIS_WEEK" -> week to week.plusWeeks(1)
            "LAST_WEEK" -> week.minusWeeks(1) to week
            "THIS_MONTH" -> month to month.plusMonths(1)
            "LAST_MONTH" -> month.minusMonths(1) to month
            "THIS_YEAR" -> year to year.plusYears(1)
            "LAST_YEAR" -> year.minusYears(1) to year
            else -> return null
        }
        return RangeDatePeriod(start.millis, end.millis - 1)
    }

    /** The grouping of dates that reports sort and weigh by: by day. */
    fun createFutureDateGrouping() = jetbrains.youtrack.api.parser.DateGrouping()

    /** The grouping of dates by the option's unit; by day without an option. */
    fun createGrouping(option: jetbrains.youtrack.core.persistent.XdDateGroupingOption?) = jetbrains.youtrack.api.parser.DateGrouping(option?.name ?: "DAY")

    /** The period as a value of a date field, shown and queried as `from .. to` (days in UTC). */
    fun createDatePeriodFieldValue(period: DatePeriod): jetbrains.youtrack.api.parser.IFieldValue<DatePeriod> {
        val text = DateTime(period.from, DateTimeZone.UTC).toString("yyyy-MM-dd") + " .. " + DateTime(period.to, DateTimeZone.UTC).toString("yyyy-MM-dd")
        return jetbrains.youtrack.api.parser.FieldValue(period, text)
    }
}

val dateFieldService = DateFieldService()
