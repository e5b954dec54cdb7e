// Stand-in of the YouTrack host for the reports module: avatars and Hub ids of user values.
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.user.XdUser

class UserFieldService {
    /** The avatar of a user value; null for other values. */
    fun getAvatarUrl(value: IFieldValue<*>): String? = (value.fieldValue as? XdUser)?.let { userAnonymizationService.getAvatarUrlOrAnonymize(it) }

    /** The Hub id of a user value; null for other values and users unknown to Hub. */
    fun getUserRingId(value: IFieldValue<*>): String? = (value.fieldValue as? XdUser)?.let { ringDataStore.getUserRingId(it) }
}

val userFieldService = UserFieldService()
