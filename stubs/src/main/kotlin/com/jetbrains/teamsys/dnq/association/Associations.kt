// Stand-in of the YouTrack host for the reports module: raw reads and writes of entity properties and links.
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.entitystore.Entity

object AssociationSemantics {
    fun getToOne(entity: Entity?, linkName: String): Entity? = entity?.getLink(linkName)
}

object DirectedAssociationSemantics {
    fun setToOne(entity: Entity?, linkName: String, target: Entity?) {
        entity?.setLink(linkName, target)
    }
}

object PrimitiveAssociationSemantics {
    fun get(entity: Entity?, propertyName: String, type: Class<*>, nullValue: Any?): Any? = entity?.getProperty(propertyName) ?: nullValue

    fun set(entity: Entity?, propertyName: String, value: Comparable<*>?, type: Class<*>) {
        if (entity == null) return
        if (value == null) entity.deleteProperty(propertyName) else entity.setProperty(propertyName, value)
    }
}
