// Stand-in of the YouTrack host for the reports module: the query-field model (fields, their values in an issue, date grouping).
package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** A field of the query language: predefined, custom (prototyped), board or issue link. */
interface IField {
    val presentation: String
    /** The custom field prototype entity of a prototyped field. */
    val customFieldPrototype: Entity?
    val isPrototyped: Boolean get() = customFieldPrototype != null
    val valueRenderer: ValueRenderer?
    /** The field's values in the issue as the user sees them; dates go to the grouping's buckets. */
    fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping): List<IFieldValue>?
}

interface IFieldValue {
    /** The value itself: an entity, a number, a joda Period, a date bucket start. */
    val fieldValue: Any?
    /** The text shown for the value. */
    val presentation: String
    /** The value's text in a query. */
    val name: String
}

class FieldValue(override val fieldValue: Any?, override val presentation: String, override val name: String = presentation) : IFieldValue

fun interface ValueRenderer {
    /** The text of a value; `render(null)` is the text of an empty field. */
    fun render(value: IFieldValue?): String?
}

/** One value ([filterField]) of a field ([filterGroup]). */
class FilterParam(val filterGroup: IField, val filterField: IFieldValue) {
    val fieldValue: Any? get() = filterField.fieldValue

    fun getDisplayNameWithoutMe(): String = filterField.presentation
}

/** Puts dates into day, week (from Monday), month or year buckets in the user's zone; [unit] is a DateGroupingOption name. */
class DateGrouping(val unit: String = "DAY") {
    fun valueOf(millis: Long, zone: DateTimeZone): IFieldValue {
        val day = DateTime(millis, zone).withTimeAtStartOfDay()
        val start = when (unit) {
            "WEEK" -> day.withDayOfWeek(1)
            "MONTH" -> day.withDayOfMonth(1)
            "YEAR" -> day.withDayOfYear(1)
            else -> day
        }
        val text = when (unit) {
            "WEEK" -> "W${start.weekOfWeekyear} ${start.weekyear}"
            "MONTH" -> start.toString("MMM yyyy", java.util.Locale.ENGLISH)
            "YEAR" -> start.toString("yyyy")
            else -> start.toString("yyyy-MM-dd")
        }
        return FieldValue(start.millis, text)
    }
}
