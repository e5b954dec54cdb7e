// Stand-in of the YouTrack host for the reports module: finds the user of a Hub id.
package jetbrains.charisma.persistent

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asSequence

class HubUuidResolver {
    fun resolveUser(ringId: String): XdUser? = XdUser.all().asSequence().firstOrNull { ringDataStore.getUserRingId(it) == ringId }
}

val hubUuidResolver = HubUuidResolver()
