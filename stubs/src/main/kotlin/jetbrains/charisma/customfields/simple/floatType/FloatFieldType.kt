// Stand-in of the YouTrack host for the reports module: the float custom field type.
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class FloatFieldType : SimpleCustomFieldType<Double>("float", "float") {
    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> = FieldValue(value, formatter.format(value as Double))

    companion object {
        val formatter = FloatFormatter()
    }
}

/** Up to three decimals, no grouping: 2.5, 3, 0.125. */
class FloatFormatter {
    private val format = ThreadLocal.withInitial { DecimalFormat("0.###", DecimalFormatSymbols(Locale.ENGLISH)) }

    fun format(value: Double): String = format.get().format(value)
}
