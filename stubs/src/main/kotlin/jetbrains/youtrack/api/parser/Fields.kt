// Stand-in of the YouTrack host for the reports module: the query-field model (fields, their values in an issue, date grouping).
package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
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
    /** Dates are grouped by [grouping], by day when it is null. */
    fun getValues(issue: XdIssue, user: XdUser, grouping: DateGrouping?): List<IFieldValue<*>>?

    /** Orders values as the field's type does: bundle values by their order in the bundle, numbers and dates by size, others by text. */
    val fieldValuesComparator: Comparator<IFieldValue<*>> get() = naturalFieldValueComparator

    /** Finds the entities of [type] whose field has a value; null when the field can't filter that type. */
    fun <T : XdEntity> getFilter(type: XdEntityType<T>): FieldFilter<T>? = null
}

fun interface FieldFilter<T : XdEntity> {
    /** The entities whose field has [value] (for a date field: a date in the value's period). */
    fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<T>
}

interface IFieldValue<out T> {
    /** The value itself: an entity, a number, a joda Period, a date bucket start. */
    val fieldValue: T?
    /** The text shown for the value. */
    val presentation: String
    /** The value's text in a query. */
    val name: String
}

class FieldValue<out T>(override val fieldValue: T?, override val presentation: String, override val name: String = presentation) : IFieldValue<T>

fun interface ValueRenderer {
    /** The text of a value; `render(null)` is the text of an empty field. */
    fun render(value: IFieldValue<*>?): String?
}

/** One value ([filterField]) of a field ([filterGroup]). */
class FilterParam(val filterGroup: IField, val filterField: IFieldValue<*>) {
    val fieldValue: Any? get() = filterField.fieldValue

    fun getDisplayNameWithoutMe(): String = filterField.presentation
    val displayNameWithoutMe: String @JvmName("displayNameWithoutMeValue") get() = getDisplayNameWithoutMe()
}

/** Puts dates into day, week (from Monday), month or year buckets in the user's zone; [unit] is a DateGroupingOption name. */
class DateGrouping(val unit: String = "DAY") {
    fun valueOf(millis: Long, zone: DateTimeZone): IFieldValue<Long> {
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

@Suppress("UNCHECKED_CAST")
val naturalFieldValueComparator: Comparator<IFieldValue<*>> = compareBy<IFieldValue<*>, Comparable<Any>?>(nullsFirst()) { v ->
    when (val value = v.fieldValue) {
        null -> null // an empty field's value comes first
        is jetbrains.charisma.customfields.persistence.fields.XdField -> value.ordinal as Comparable<Any>
        is Number -> value.toDouble() as Comparable<Any>
        is Comparable<*> -> value as Comparable<Any>
        else -> v.presentation as Comparable<Any>
    }
}.thenBy { it.presentation }

/** A name of a field in a language; one of them is the field's presentation. */
class FieldAlias(val alias: String, val isPresentation: Boolean)
