package jetbrains.youtrack.reports.timesheets

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

/**
 * Formats the timestamp as yyyy-MM-dd in UTC.
 * It is implemented via org.joda.time.format.ISODateTimeFormat yearMonthDay
 */
val Long.asDateString: String
    @JvmName("asDateString")
    get() = this.toDateString()

fun Long.toDateString(): String =
        ISODateTimeFormat.yearMonthDay().print(DateTime(this, DateTimeZone.UTC))
