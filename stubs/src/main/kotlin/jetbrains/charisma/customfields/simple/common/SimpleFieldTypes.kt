// Stand-in of the YouTrack host for the reports module: simple custom field types (value stored as an issue property).
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.floatType.FloatFieldType
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.timetracking.workTimeSettings
import org.joda.time.Period

abstract class SimpleCustomFieldType<V : Any>(typeName: String, valueType: String) : CustomFieldType(typeName, valueType) {
    @Suppress("UNCHECKED_CAST")
    fun getValue(issue: XdIssue, prototype: XdCustomFieldPrototype): V? = issue.entity.getProperty(prototype.valueName) as V?

    override fun getValues(issue: XdIssue, prototype: XdCustomFieldPrototype): List<Any> = listOfNotNull(getValue(issue, prototype))
}

class IntegerFieldType : SimpleCustomFieldType<Int>("integer", "int") {
    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> = FieldValue(value, value.toString())
}

class StringFieldType : SimpleCustomFieldType<String>("string", "string") {
    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> = FieldValue(value, value.toString())
}

/** Dates are stored as millis. */
class DateFieldType : SimpleCustomFieldType<Long>("date", "date") {
    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> = grouping.valueOf(value as Long, user.timezone())
}

/** Periods are stored as minutes; values are joda Periods in minutes, shown in work weeks, days, hours and minutes. */
class PeriodFieldType : SimpleCustomFieldType<Int>("period", "Period"), jetbrains.charisma.customfields.common.PeriodFieldTypeExt {
    fun getValueInMinutes(issue: XdIssue, prototype: XdCustomFieldPrototype): Int? = getValue(issue, prototype)

    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> =
            FieldValue(Period.minutes(value as Int), workTimeSettings.format(value))

    override fun createStringFromValue(value: Period): String = workTimeSettings.format(value.toStandardMinutes().minutes)
}

val integerFieldType = IntegerFieldType()
val floatFieldType = FloatFieldType()
val stringFieldType = StringFieldType()
val dateFieldType = DateFieldType()
val periodFieldType = PeriodFieldType()
