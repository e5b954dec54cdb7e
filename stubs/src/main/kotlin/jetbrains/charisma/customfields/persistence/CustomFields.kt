// Stand-in of the YouTrack host for the reports module: custom field prototypes, their project instances, field providers.
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.complex.user.UserCustomFieldType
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
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.charisma.customfields.simple.common.periodFieldType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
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

    /** The field's defaults: the text of an empty value. */
    var defaults: XdCustomFieldDefaults? by xdLink0_1(XdCustomFieldDefaults, onDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)

    /** The text of an empty value: the defaults' one, else "Unassigned" for a user field and "No <name>" for others. */
    val nullValueText: String get() = defaults?.nullValueText ?: if (type is UserCustomFieldType) "Unassigned" else "No $name"

    /** The member name of the field in issue history events. */
    val id: String get() = xdId

    /** Name of the issue property (simple types) or link (bundle and user types) that holds this field's values. */
    val valueName: String get() = "customField:${entity.toIdString()}"

    /** The stored values of the field in the issue (bundle elements, users, numbers, ...). */
    fun getValues(issue: XdIssue): List<Any> = type.getValues(issue, this)

    /** The value of a single-value field in the issue, null when empty. */
    fun getValue(issue: XdIssue): Any? = getValues(issue).firstOrNull()

    fun getProjectCustomField(project: XdProject): XdProjectCustomField? = instances.asSequence().firstOrNull { it.project == project }

    fun isMultiValue(): Boolean = type.isMulti
}

class XdCustomFieldDefaults(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdCustomFieldDefaults>("CustomFieldDefaults", TransientStoreContainer)

    /** The text shown for an empty value, e.g. "Unassigned". */
    var nullValueText by xdStringProp()
}

fun XdProject.getProjectCustomField(prototype: XdCustomFieldPrototype): XdProjectCustomField? = prototype.getProjectCustomField(this)

/** The prototypes of the type. */
fun getPrototypes(type: CustomFieldType): XdQuery<XdCustomFieldPrototype> =
        XdCustomFieldPrototype.all().asSequence().filter { it.type == type }.asQuery(XdCustomFieldPrototype)

/** Whether cards can be estimated with the field: a period, integer or float field. */
fun XdCustomFieldPrototype.isEstimationField(): Boolean =
        type == periodFieldType || type == integerFieldType || type == floatFieldType

/** The field attached to a project. */
open class XdProjectCustomField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectCustomField>("ProjectCustomField", TransientStoreContainer)

    var project by xdLink1(XdProject, onTargetDelete = kotlinx.dnq.link.OnDeletePolicy.CASCADE)
    var prototype: XdCustomFieldPrototype by xdLink1(XdCustomFieldPrototype::instances)

    /** Shows a stored value of the field (an entity or a simple value) as text. */
    val valueRenderer: StoredValueRenderer get() = StoredValueRenderer(prototype)
}

/** The field of a user type attached to a project. */
class XdUserProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    companion object : XdNaturalEntityType<XdUserProjectCustomField>("UserProjectCustomField", TransientStoreContainer)

    val isMulti: Boolean get() = prototype.type.isMulti
}

class StoredValueRenderer(private val prototype: XdCustomFieldPrototype) {
    fun render(value: Any?): String = when (value) {
        null -> prototype.nullValueText
        else -> prototype.type.present(if (value is Entity) value.toXd<XdEntity>() else value,
                loggedInUser, DateGrouping()).presentation
    }
}

/** In the host the base of the prototype classes; here the one prototype class. */
typealias XdAbstractCustomFieldPrototype = XdCustomFieldPrototype

/** The fields attached to the project. */
val XdProject.fields: XdQuery<XdProjectCustomField>
    get() = XdProjectCustomField.all().asSequence().filter { it.project == this }.asQuery(XdProjectCustomField)

/** Something that names a field by a predefined field presentation or a custom field prototype. */
interface FieldProvider {
    val predefinedFieldPresentation: String?
    val customFieldPrototype: XdCustomFieldPrototype?

    fun findField(): IField? =
            customFieldPrototype?.let { PrototypedField(it) } ?: predefinedFieldPresentation?.let { findPredefinedField(it) }
}
