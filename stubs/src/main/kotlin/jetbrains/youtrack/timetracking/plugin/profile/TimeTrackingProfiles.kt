// Stand-in of the YouTrack host for the reports module: the users' time tracking profiles.
package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import org.springframework.stereotype.Service

class XdTimeTrackingProfile(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdTimeTrackingProfile>("TimeTrackingProfile", TransientStoreContainer)

    var user: XdUser by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    /** The user keeps own time sheets instead of the shared ones of the pinned projects. */
    var ownTimesheets by xdBooleanProp()
}

@Service("timeTrackingProfileService")
class TimeTrackingProfileService {
    /** The user's profile, made on first use. */
    fun getTimeTrackingProfile(user: XdUser): XdTimeTrackingProfile =
            XdTimeTrackingProfile.all().asSequence().firstOrNull { it.user == user } ?: XdTimeTrackingProfile.new { this.user = user }
}

fun getTimeTrackingProfileService() = ServiceLocator.getBean("timeTrackingProfileService") as TimeTrackingProfileService
