// Stand-in of the YouTrack host for the reports module: query nodes, predicates over stored entities.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.Entity

/**
 * Nodes here are plain predicates that test each entity in memory through matches, unlike the
 * Xodus query engine, whose nodes are instantiated into entity iterables over the store.
 */
abstract class NodeBase {
    abstract fun matches(entity: Entity): Boolean

    infix fun and(other: NodeBase): NodeBase = Predicate { matches(it) && other.matches(it) }
    infix fun or(other: NodeBase): NodeBase = Predicate { matches(it) || other.matches(it) }
}

open class Predicate(private val test: (Entity) -> Boolean) : NodeBase() {
    override fun matches(entity: Entity) = test(entity)
}

/** Matches the entities of [entities]. */
class IterableDecorator(entities: Iterable<Entity>) : NodeBase() {
    private val set = entities.toHashSet()
    override fun matches(entity: Entity) = entity in set
}

class LinkEqual(private val name: String, private val target: Entity?) : NodeBase() {
    constructor(name: String, target: kotlinx.dnq.XdEntity?) : this(name, target?.entity)

    override fun matches(entity: Entity) = if (target == null) entity.getLink(name) == null else target in entity.getLinks(name)
}

class LinkNotNull(private val name: String) : NodeBase() {
    override fun matches(entity: Entity) = entity.getLink(name) != null
}

class PropertyRange(private val name: String, private val min: Comparable<*>, private val max: Comparable<*>) : NodeBase() {
    @Suppress("UNCHECKED_CAST")
    override fun matches(entity: Entity): Boolean {
        val value = entity.getProperty(name) as Comparable<Any>? ?: return false
        return value >= min && value <= max
    }
}
