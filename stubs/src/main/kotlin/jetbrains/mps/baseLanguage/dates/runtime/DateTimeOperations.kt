// Stand-in of the YouTrack host for the reports module: instants shown in a time zone.
package jetbrains.mps.baseLanguage.dates.runtime

import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormatter

object DateTimeOperations {
    fun convert(millis: Long, zone: DateTimeZone): DateTime = DateTime(millis, zone)

    fun print(time: DateTime, formatter: DateTimeFormatter, locale: Locale): String = formatter.withZone(time.zone).withLocale(locale).print(time)
}
