// Stand-in of the YouTrack host for the reports module: bundle custom field types (values linked from the issue) and project fields with bundles.
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink1

/** Values are bundle elements ([XdField]) linked from the issue under the prototype's value name. */
open class BundleCustomFieldType<T>(typeName: String, valueType: String, isMulti: Boolean) : CustomFieldType(typeName, valueType, isMulti) {
    override fun getValues(issue: XdIssue, prototype: XdCustomFieldPrototype): List<Any> =
            issue.entity.getLinks(prototype.valueName).map { it.toXd<XdField>() }

    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> = FieldValue(value, (value as XdField).presentation)
}

val singleEnumFieldType = BundleCustomFieldType<XdField>("enum[1]", "enum", false)
val multiEnumFieldType = BundleCustomFieldType<XdField>("enum[*]", "enum", true)
val singleVersionFieldType = BundleCustomFieldType<XdField>("version[1]", "version", false)
val multiVersionFieldType = BundleCustomFieldType<XdField>("version[*]", "version", true)

/** A bundle field of a project: its values come from [bundle]. */
class XdBundleProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    companion object : XdNaturalEntityType<XdBundleProjectCustomField>("BundleProjectCustomField", TransientStoreContainer)

    var bundle by xdLink1(XdFieldBundle)
}
