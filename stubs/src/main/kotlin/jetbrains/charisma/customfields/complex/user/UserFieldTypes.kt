// Stand-in of the YouTrack host for the reports module: user custom field types (users linked from the issue).
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.toXd

class UserCustomFieldType(typeName: String, isMulti: Boolean) : CustomFieldType(typeName, "user", isMulti) {
    override fun getValues(issue: XdIssue, prototype: XdCustomFieldPrototype): List<Any> =
            issue.entity.getLinks(prototype.valueName).map { it.toXd<XdUser>() }

    override fun present(value: Any, user: XdUser, grouping: DateGrouping): IFieldValue<*> =
            UserFieldValue(value as XdUser)
}

val singleUserFieldType = UserCustomFieldType("user[1]", false)
val multiUserFieldType = UserCustomFieldType("user[*]", true)
