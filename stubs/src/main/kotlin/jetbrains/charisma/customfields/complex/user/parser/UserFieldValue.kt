// Stand-in of the YouTrack host for the reports module: a user as the value of a user field.
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

class UserFieldValue(user: XdUser) : IFieldValue<XdUser> {
    override val fieldValue: XdUser = user
    override val presentation: String get() = fieldValue.fullName ?: fieldValue.login
    override val name: String get() = fieldValue.login
}
