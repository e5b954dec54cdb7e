/*
 * Turns report values into number-plus-text pairs and renders an issue's values for a list of
 * fields. `toValuePresentation` parses a raw string by its value type into one of the
 * `ValuePresentation` subclasses. `valuesOf` walks the fields in order and builds two parallel
 * lists: one display string per field, and one optional minute count for period fields.
 */
package jetbrains.youtrack.reports.impl

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FilterParam
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.toMinutes
import kotlinx.dnq.toXd
import org.joda.time.Period

// A number with its display text, as the REST data shows it ({value, presentation})
abstract class ValuePresentation : Entity() {
    abstract fun getValue(): Number
    abstract fun getPresentation(): String
}

/**
 * A "Period" string must parse as an Int, and `duration` picks the duration form over the period
 * form. Numbers keep the raw string as their presentation. Any other type throws
 * `IllegalStateException`, and text that is not numeric throws `NumberFormatException`.
 */
fun String.toValuePresentation(valueType: String, duration: Boolean = false): ValuePresentation =
        when (valueType) {
            "Period" -> {
                if (duration) {
                    DurationValuePresentation(this.toInt())
                } else {
                    PeriodValuePresentation(this.toInt())
                }
            }
            "int" -> NumberValuePresentation(this.toInt(), this)
            "float" -> NumberValuePresentation(this.toDouble(), this)
            else -> throw IllegalStateException("unknown field type $valueType")
        }

/**
 * Both returned lists have one entry per field, in field order, so index i in each refers to the
 * same field.
 */
fun List<IField>.valuesOf(issue: XdIssue, user: XdUser, grouping: DateGrouping): Pair<List<String>, List<Int?>> {
    val valuesPresentation = arrayListOf<String>()
    val valuesMeta = arrayListOf<Int?>()
    forEach { field ->
        val issueValues = arrayListOf<String>()
        val values = field.getValues(issue, user, grouping)
        if (values.isEmpty()) {
            // With no values, the text is the renderer's output for null, or "-" when there is no
            // renderer or it returns null.
            val value = field.valueRenderer?.render(null) ?: "-"
            issueValues.add(value)
        } else {
            // Several values become several display names, joined later with ", " into one string.
            values?.forEach {
                val param = FilterParam(field, it)
                issueValues.add(param.getDisplayNameWithoutMe())
            }
        }
        // Period fields additionally carry their value in minutes
        if (values.isNotEmpty() && field.isPrototyped) {
            if (field.customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.typeName == periodFieldType.typeName) {
                // Only the first value's minutes are kept, and a value that is not a Period yields
                // null.
                val period = values?.first()?.fieldValue as? Period
                valuesMeta.add(period?.toMinutes())
            } else {
                valuesMeta.add(null)
            }
        } else {
            valuesMeta.add(null)
        }
        valuesPresentation.add(issueValues.joinToString(", "))
    }
    return Pair(valuesPresentation, valuesMeta)
}
