/*
 * Carries the user behind a report bucket and its optional date suffix.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.core.persistent.user.XdUser

data class UserLinkedGroup(val user: XdUser, val postfix: String?)
