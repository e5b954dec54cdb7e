// Stand-in of the YouTrack host for the reports module: beans told when a field changes its type or is replaced in projects.
package jetbrains.charisma.customfields.listener

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdProject

interface CustomFieldChangeHandler {
    /** The field's type was changed from [oldType]. */
    fun handleChangeFieldType(field: XdCustomFieldPrototype, oldType: CustomFieldType) {}

    /** [to] took the place of [from] in [projects] (all projects when null). */
    fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) {}
}
