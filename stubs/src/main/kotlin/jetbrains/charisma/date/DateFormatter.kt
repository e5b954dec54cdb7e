// Stand-in of the YouTrack host for the reports module: the date formats users choose, by name.
package jetbrains.charisma.date

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class DateFormatter {
    private val patterns = mapOf("iso" to "yyyy-MM-dd", "us" to "MM/dd/yyyy", "eu" to "dd.MM.yyyy", "optimal" to "yyyy-MM-dd HH:mm")

    fun getDatePatternForName(name: String): String = patterns[name] ?: patterns.getValue("iso")

    fun getFormatterForName(name: String): DateTimeFormatter = DateTimeFormat.forPattern(getDatePatternForName(name))
}

val dateFormatter = DateFormatter()
