// Stand-in of the YouTrack host for the reports module: date formats by name (delegates to jetbrains.charisma.date.dateFormatter).
package jetbrains.youtrack.core.dates

import jetbrains.charisma.date.dateFormatter
import org.joda.time.format.DateTimeFormatter

object DateFormats {
    fun getFormatter(name: String): DateTimeFormatter = dateFormatter.getFormatterForName(name)
}
