// Stand-in of the YouTrack host for the reports module: names of the predefined custom fields.
package jetbrains.charisma.customfields.predefined

import java.util.Locale

class PredefinedCustomField(private val name: String) {
    /** The field's name; the stand-in has English names only. */
    fun getFieldName(locale: Locale): String = name
}

val issueAssignee = PredefinedCustomField("Assignee")
val issueState = PredefinedCustomField("State")
