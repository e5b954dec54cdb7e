/*
 * Pairs a user with an optional postfix, compared by value.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.core.persistent.user.XdUser

data class UserLinkedGroup(val user: XdUser,
                           val postfix: String?)
