// Stand-in of the YouTrack host for the reports module: hides the name and avatar of users whose personal data was removed.
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser

class UserAnonymizationService {
    fun shouldAnonymize(user: XdUser): Boolean = user.anonymized

    fun getLoginOrAnonymize(user: XdUser): String = if (shouldAnonymize(user)) DELETED_USER else user.login

    fun getFullNameOrAnonymize(user: XdUser): String = if (shouldAnonymize(user)) DELETED_USER else user.fullName ?: user.login

    fun getAvatarUrlOrAnonymize(user: XdUser): String = if (shouldAnonymize(user)) "/avatars/deleted.png" else "/avatars/${user.login}.png"

    private companion object {
        const val DELETED_USER = "Deleted user"
    }
}

val userAnonymizationService = UserAnonymizationService()
