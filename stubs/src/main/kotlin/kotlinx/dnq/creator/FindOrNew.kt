// Stand-in of the YouTrack host for the reports module: find an entity with the given values, or make one.
package kotlinx.dnq.creator

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence

/** Runs [init] on a new entity; if another entity already has the values it set, that one is kept instead. */
fun <T : XdEntity> XdEntityType<T>.findOrNew(init: T.() -> Unit): T = all().findOrNew(init)

fun <T : XdEntity> XdQuery<T>.findOrNew(init: T.() -> Unit): T {
    val existing = entityType.all().asSequence().toList()
    val created = entityType.new(init)
    val entity = created.entity
    val match = existing.firstOrNull { other ->
        entity.propertyNames.all { other.entity.getProperty(it) == entity.getProperty(it) } &&
                entity.linkNames.all { other.entity.getLinks(it).toSet() == entity.getLinks(it).toSet() }
    }
    if (match == null) return created
    created.delete()
    return match
}
