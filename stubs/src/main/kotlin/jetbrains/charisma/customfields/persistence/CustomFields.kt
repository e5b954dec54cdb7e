// Stand-in of the YouTrack host for the reports module: custom field prototypes, their project instances, field providers.
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldType
import jetbrains.charisma.keyword.PrototypedField
import jetbrains.charisma.keyword.findPredefinedField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.*
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter

class XdCustomFieldPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdCustomFieldPrototype>("CustomFieldPrototype", TransientStoreContainer) {
        fun findPrototype(name: String, type: CustomFieldType): XdCustomFieldPrototype? =
                filter { it.name eq name }.asSequence().firstOrNull { it.type == type }
    }

    var name by xdRequiredStringProp(unique = true)
    /** One of the [jetbrains.charisma.customfields.plugin.customFieldTypes] names, e.g. "enum[1]". */
    var typeName by xdRequiredStringProp()
    val instances: XdMutableQuery<XdProjectCustomField> by xdLink0_N(XdProjectCustomField::prototype)

    val type: CustomFieldType get() = customFieldType(typeName)

    /** The member name of the field in issue history events. */
    val id: String get() = xdId

    /** Name of the issue property (simple types) or link (bundle and user types) that holds this field's values. */
    val valueName: String get() = "customField:${entity.toIdString()}"

    /** The stored values of the field in the issue (bundle elements, users, numbers, ...). */
    fun getValues(issue: XdIssue): List<Any> = type.getValues(issue, this)
}

/** The field attached to a project. */
open class XdProjectCustomField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectCustomField>("ProjectCustomField", TransientStoreContainer)

    var project by xdLink1(XdProject, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)
    var prototype: XdCustomFieldPrototype by xdLink1(XdCustomFieldPrototype::instances)
}

/** Something that names a field by a predefined field presentation or a custom field prototype. */
interface FieldProvider {
    val predefinedFieldPresentation: String?
    val customFieldPrototype: XdCustomFieldPrototype?

    fun findField(): IField? =
            customFieldPrototype?.let { PrototypedField(it) } ?: predefinedFieldPresentation?.let { findPredefinedField(it) }
}
