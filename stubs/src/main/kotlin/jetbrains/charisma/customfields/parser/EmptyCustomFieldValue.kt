// Stand-in of the YouTrack host for the reports module: the value a field shows when it is empty.
package jetbrains.charisma.customfields.parser

import jetbrains.youtrack.api.parser.IFieldValue

class EmptyCustomFieldValue(override val presentation: String) : IFieldValue<Nothing> {
    override val fieldValue: Nothing? get() = null
    override val name: String get() = presentation
}
