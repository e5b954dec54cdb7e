// Stand-in of the YouTrack host for the reports module: saved searches, with the issue order set by hand.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.*
import kotlinx.dnq.link.OnDeletePolicy

class XdSavedQuery(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSavedQuery>("SavedQuery", TransientStoreContainer)

    var name by xdRequiredStringProp()
    var query by xdStringProp()
    var owner: XdUser? by xdLink0_1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    /** The order of the issues set by hand: gzip of their local ids, 8 bytes each (see OrderedLongIterable). */
    var customOrder by xdBlobProp()
}
