// Stand-in of the YouTrack host for the reports module: the global work time settings (work days, minutes a day).
package jetbrains.youtrack.timetracking

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdIntProp
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** One entity for the whole system. Work days are a mask with bit 0 for Sunday ... bit 6 for Saturday. */
class XdWorkTimeSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWorkTimeSettings>("WorkTimeSettings", TransientStoreContainer) {
        const val MONDAY_TO_FRIDAY = 0b0111110
    }

    var minutesADay by xdIntProp()
    var _worksDaysOfWeek by xdIntProp()

    override fun constructor() {
        super.constructor()
        minutesADay = 8 * 60
        _worksDaysOfWeek = MONDAY_TO_FRIDAY
    }

    val daysAWeek: Int get() = Integer.bitCount(_worksDaysOfWeek)

    fun isWorkDay(timestamp: Long, zone: DateTimeZone): Boolean =
        (1 shl (DateTime(timestamp, zone).dayOfWeek % 7)) and _worksDaysOfWeek != 0

    /** Minutes as a period text in work weeks, days, hours and minutes, e.g. "1w 2d 3h 30m". */
    fun format(minutes: Int): String {
        val minutesAWeek = minutesADay * daysAWeek
        var rest = minutes
        val parts = mutableListOf<String>()
        if (minutesAWeek > 0 && rest >= minutesAWeek) { parts += "${rest / minutesAWeek}w"; rest %= minutesAWeek }
        if (minutesADay > 0 && rest >= minutesADay) { parts += "${rest / minutesADay}d"; rest %= minutesADay }
        if (rest >= 60) { parts += "${rest / 60}h"; rest %= 60 }
        if (rest > 0 || parts.isEmpty()) parts += "${rest}m"
        return parts.joinToString(" ")
    }
}

val workTimeSettings: XdWorkTimeSettings
    get() = XdWorkTimeSettings.all().firstOrNull() ?: XdWorkTimeSettings.new { }

/** The period field type, under the name the time tracking plugin gives it. */
val periodFieldType get() = jetbrains.charisma.customfields.simple.common.periodFieldType
