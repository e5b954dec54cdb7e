// Stand-in of the YouTrack host for the reports module: a user's general profile (date format, locale, time zone).
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.timezone
import org.joda.time.DateTimeZone
import java.util.Locale

class GeneralUserProfile(val dateFieldFormat: String, val locale: Locale, val timeZone: DateTimeZone)

class UserProfileService {
    /** Every user reads dates in the ISO format and English; the zone is the user's (UTC without a user). */
    fun getGeneralUserProfile(user: XdUser?) = GeneralUserProfile("iso", Locale.ENGLISH, user?.timezone() ?: DateTimeZone.UTC)
}

val userProfileService = UserProfileService()
