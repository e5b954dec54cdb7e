/*
 * Splits a millisecond range, read in UTC, into report ticks at the requested scale.
 */
@file:JvmName("TimeSheetTempGroupKt")

package jetbrains.youtrack.reports.timesheets

import javax.ws.rs.BadRequestException
import jetbrains.youtrack.reports.impl.time.sheet.XdTimeSheetReportScale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

fun Pair<Long, Long>.populateTicks(scale: XdTimeSheetReportScale): List<Pair<Long, Long>> = let {
    val from = DateTime(this.first, DateTimeZone.UTC)
    val to = DateTime(this.second, DateTimeZone.UTC)

    // Equal bounds are accepted; only a start after the end is rejected.
    if (from > to) {
        throw BadRequestException("$from should be less then $to")
    }

    // WEEK and MONTH have their own builders, and any other scale falls back to day ticks.
    val ticksBuilder = when (scale) {
        XdTimeSheetReportScale.WEEK -> WeeksTicksBuilder(from, to)
        XdTimeSheetReportScale.MONTH -> MonthsTicksBuilder(from, to)
        else -> DayTicksBuilder(from, to)
    }

    ticksBuilder.populate()
}
