// Stand-in of the YouTrack host for the reports module: an issue history event and its kinds.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

interface Event {
    val timestamp: Long
    val memberName: String?
    val type: XdEventType
    val addedLinks: Iterable<Entity>
    val removedLinks: Iterable<Entity>
    val newPropertyValue: Any?
}

class XdEventType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdEventType>("EventType", TransientStoreContainer) {
        val ADD by enumField { }
        val MODIFY_LINK by enumField { }
        val MODIFY_PROPERTY by enumField { }
    }
}
