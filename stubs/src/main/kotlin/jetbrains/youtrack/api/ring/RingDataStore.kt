// Stand-in of the YouTrack host for the reports module: the users' ids in Hub (ring), looked up in the store.
package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.user.XdUser

class RingDataStore {
    /** The user's Hub id: the user entity's `ringId` property, null for users that Hub does not know. */
    fun getUserRingId(user: XdUser): String? = user.entity.getProperty(RING_ID) as String?

    companion object {
        const val RING_ID = "ringId"
    }
}

val ringDataStore = RingDataStore()
