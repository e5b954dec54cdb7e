// Stand-in of the YouTrack host for the reports module: the gap class of custom field prototypes.
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class CustomField : DatabaseEntity() {
    override val xdEntity: XdCustomFieldPrototype by entityDelegate()

    val name: String get() = xdEntity.name

    val customFieldType: CustomFieldType get() = xdEntity.type
}
