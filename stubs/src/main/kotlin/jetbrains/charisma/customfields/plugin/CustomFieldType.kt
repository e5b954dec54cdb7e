// Stand-in of the YouTrack host for the reports module: custom field types and their registry.
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.complex.common.singleEnumFieldType
import jetbrains.charisma.customfields.complex.common.multiEnumFieldType
import jetbrains.charisma.customfields.complex.common.singleVersionFieldType
import jetbrains.charisma.customfields.complex.common.multiVersionFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.customfields.simple.common.stringFieldType
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A custom field type: [typeName] as stored on the prototype ("enum[1]", "period", ...),
 * [valueType] as reports aggregate it ("int", "float", "Period", ...).
 */
abstract class CustomFieldType(val typeName: String, val valueType: String, val isMulti: Boolean = false) {
    /** The stored values of the field in the issue: entities for bundle and user types, the value for simple ones. */
    abstract fun getValues(issue: XdIssue, prototype: XdCustomFieldPrototype): List<Any>

    /** One stored value as the user sees it. */
    abstract fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*>

    val isMultiValue: Boolean get() = isMulti

    /** The type's name as REST and the burndown's axis show it: the stored type name. */
    val name: String get() = typeName

    /** The class of the stored values: primitive long for dates, int for integers and periods, double for floats. */
    val valueClass: Class<*>
        get() = when (valueType) {
            "date" -> java.lang.Long.TYPE
            "int", "Period" -> Integer.TYPE
            "float" -> java.lang.Double.TYPE
            "string" -> String::class.java
            else -> Any::class.java
        }

    override fun toString() = typeName
}

val customFieldTypes: List<CustomFieldType> by lazy {
    listOf(integerFieldType, floatFieldType, periodFieldType, dateFieldType, stringFieldType,
            singleEnumFieldType, multiEnumFieldType, singleVersionFieldType, multiVersionFieldType,
            singleStateFieldType, singleUserFieldType, multiUserFieldType)
}

fun customFieldType(typeName: String): CustomFieldType =
        customFieldTypes.firstOrNull { it.typeName == typeName } ?: throw IllegalArgumentException("Unknown custom field type $typeName")
