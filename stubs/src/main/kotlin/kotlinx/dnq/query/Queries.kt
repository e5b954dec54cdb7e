// Stand-in of the YouTrack host for the reports module: lazy queries over the in-memory store.
@file:Suppress("UNCHECKED_CAST")
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.Predicate
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName
import kotlin.reflect.KProperty1

interface XdQuery<out T : XdEntity> {
    val entityType: XdEntityType<T>
    fun entities(): Sequence<Entity>
    /** The entities of the query, as the store holds them. */
    val entityIterable: Iterable<Entity> get() = entities().asIterable()
}

open class XdQueryImpl<out T : XdEntity>(override val entityType: XdEntityType<T>, private val source: () -> Sequence<Entity>) : XdQuery<T> {
    override fun entities(): Sequence<Entity> {
        MemoryStore.currentTransaction?.queryCancellingPolicy?.let { if (it.needToCancel()) it.doCancel() }
        return source().filter { !it.isRemoved }
    }
}

interface XdMutableQuery<T : XdEntity> : XdQuery<T> {
    fun add(entity: T)
    fun remove(entity: T)
    fun clear()
    fun addAll(entities: Sequence<T>) = entities.toList().forEach { add(it) }
    fun addAll(entities: Iterable<T>) = entities.toList().forEach { add(it) }
    fun addAll(entities: XdQuery<T>) = addAll(entities.asSequence())
    fun removeAll(entities: Sequence<T>) = entities.toList().forEach { remove(it) }
    fun removeAll(entities: Iterable<T>) = entities.toList().forEach { remove(it) }
    fun removeAll(entities: XdQuery<T>) = removeAll(entities.asSequence())
}

/** The targets of one link of [source]; [opposite] keeps the opposite link of a target in step. */
class XdMutableQueryImpl<T : XdEntity>(entityType: XdEntityType<T>, private val source: Entity, private val name: String,
                                       private val opposite: (Entity, Boolean) -> Unit) : XdQueryImpl<T>(entityType, { source.getLinks(name).asSequence() }), XdMutableQuery<T> {
    override fun add(entity: T) {
        if (source.addLink(name, entity.entity)) opposite(entity.entity, true)
    }

    override fun remove(entity: T) {
        if (source.deleteLink(name, entity.entity)) opposite(entity.entity, false)
    }

    override fun clear() = source.getLinks(name).forEach { target -> source.deleteLink(name, target); opposite(target, false) }
}

/** The result of a filter clause: a node that says whether an entity matches. */
class XdSearchingNode(val node: NodeBase) {
    infix fun and(other: XdSearchingNode) = XdSearchingNode(node and other.node)
    infix fun or(other: XdSearchingNode) = XdSearchingNode(node or other.node)
}

/** The operators of a filter clause: the clause runs for each entity, on its real values. */
@Suppress("UNCHECKED_CAST")
object FilteringContext {
    private fun of(value: Boolean) = XdSearchingNode(Predicate { value })
    private fun same(a: Any?, b: Any?) = a == b

    infix fun <T : Comparable<T>> T?.eq(value: T?) = of(same(this, value))
    infix fun <T : XdEntity> T?.eq(value: T?) = of(same(this, value))
    infix fun <T : Comparable<T>> T?.ne(value: T?) = of(!same(this, value))
    infix fun <T : XdEntity> T?.ne(value: T?) = of(!same(this, value))
    infix fun <T : Comparable<T>> T?.lt(value: T) = of(this != null && this < value)
    infix fun <T : Comparable<T>> T?.le(value: T) = of(this != null && this <= value)
    infix fun <T : Comparable<T>> T?.gt(value: T) = of(this != null && this > value)
    infix fun <T : Comparable<T>> T?.ge(value: T) = of(this != null && this >= value)
    fun <T : Comparable<T>> between(value: T?, range: Pair<T, T>) = of(value != null && value >= range.first && value <= range.second)
    infix fun String?.startsWith(value: String?) = of(this != null && value != null && this.startsWith(value, ignoreCase = true))
    infix fun <T : XdEntity> XdQuery<T>.contains(entity: T?) = of(entity != null && entities().any { it == entity.entity })
    /** The links hold at least one of [values]. */
    infix fun <T : XdEntity> XdQuery<T>.containsIn(values: Iterable<T>) = of(entities().any { e -> values.any { it.entity == e } })
    infix fun <T : Comparable<T>> T?.isIn(values: Iterable<T?>) = of(this in values)
    infix fun <T : XdEntity> T?.isIn(values: Iterable<T?>) = of(this in values)
    @JvmName("eqOf") fun <T : Comparable<T>> eq(a: T?, b: T?) = a eq b
    @JvmName("eqOfEntities") fun <T : XdEntity> eq(a: T?, b: T?) = a eq b
    @JvmName("neOf") fun <T : Comparable<T>> ne(a: T?, b: T?) = a ne b
    @JvmName("neOfEntities") fun <T : XdEntity> ne(a: T?, b: T?) = a ne b
    @JvmName("containsOf") fun <T : XdEntity> contains(query: XdQuery<T>, entity: T?) = query contains entity
    @JvmName("isEmptyOf") fun <T : XdEntity> isEmpty(query: XdQuery<T>) = query.isEmpty()
    fun <T : XdEntity> XdQuery<T>.isEmpty() = of(entities().none())
    fun <T : XdEntity> XdQuery<T>.isNotEmpty() = of(entities().any())
}

/**
 * The clause runs once per entity on its real values, so any Kotlin code in it takes effect.
 * Xodus-DNQ instead runs the clause once to build a database query, where only the
 * FilteringContext operators count.
 */
fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> =
        XdQueryImpl(entityType) { entities().filter { FilteringContext.clause(it.toXd()).node.matches(it) } }

fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> = all().filter(clause)

fun <T : XdEntity> XdQuery<T>.query(node: NodeBase): XdQuery<T> = XdQueryImpl(entityType) { entities().filter { node.matches(it) } }

/** Nodes made from a property of an entity class, for [query]. */
private fun <R : XdEntity, V> KProperty1<R, V>.node(test: (V) -> Boolean): NodeBase = Predicate { test(get(it.toXd())) }

/**
 * These nodes call the property getter on each entity in memory, while Xodus-DNQ turns them into
 * property searches in the store.
 */
infix fun <R : XdEntity, V : Comparable<*>> KProperty1<R, V?>.eq(value: V?): NodeBase = node { it == value }
infix fun <R : XdEntity, V : XdEntity> KProperty1<R, V?>.eq(value: V?): NodeBase = node { it == value }
infix fun <R : XdEntity, V : Comparable<*>> KProperty1<R, V?>.ne(value: V?): NodeBase = node { it != value }
infix fun <R : XdEntity, V : XdEntity> KProperty1<R, V?>.ne(value: V?): NodeBase = node { it != value }
@Suppress("UNCHECKED_CAST")
infix fun <R : XdEntity, V : Comparable<V>> KProperty1<R, V?>.lt(value: V): NodeBase = node { it != null && it < value }
infix fun <R : XdEntity, V : Comparable<V>> KProperty1<R, V?>.le(value: V): NodeBase = node { it != null && it <= value }
infix fun <R : XdEntity, V : Comparable<V>> KProperty1<R, V?>.gt(value: V): NodeBase = node { it != null && it > value }
infix fun <R : XdEntity, V : Comparable<V>> KProperty1<R, V?>.ge(value: V): NodeBase = node { it != null && it >= value }
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.contains(entity: T?): NodeBase = node { q -> entity != null && q.entities().any { it == entity.entity } }
fun <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.isNotEmpty(): NodeBase = node { q -> q.entities().any() }
infix fun NodeBase.and(other: NodeBase): NodeBase = this.and(other)
infix fun NodeBase.or(other: NodeBase): NodeBase = this.or(other)

fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entities().map { it.toXd<T>() }
fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = asSequence().asIterable()
operator fun <T : XdEntity> XdQuery<T>.iterator(): Iterator<T> = asSequence().toList().iterator()
fun <T : XdEntity> XdQuery<T>.toList(): List<T> = asSequence().toList()
fun <T : XdEntity> XdQuery<T>.toMutableList(): MutableList<T> = asSequence().toMutableList()
fun <T : XdEntity> XdQuery<T>.toSet(): Set<T> = asSequence().toSet()
fun <T : XdEntity> XdQuery<T>.size(): Int = entities().count()
/**
 * Gives an exact count in this stub, while in Xodus-DNQ roughSize may return an estimate.
 */
fun <T : XdEntity> XdQuery<T>.roughSize(): Int = size()
val <T : XdEntity> XdQuery<T>.isEmpty: Boolean @JvmName("isEmptyProperty") get() = entities().none()
val <T : XdEntity> XdQuery<T>.isNotEmpty: Boolean @JvmName("isNotEmptyProperty") get() = entities().any()
fun <T : XdEntity> XdQuery<T>.isEmpty(): Boolean = isEmpty
fun <T : XdEntity> XdQuery<T>.isNotEmpty(): Boolean = isNotEmpty
fun <T : XdEntity> XdQuery<T>.any(): Boolean = isNotEmpty
fun <T : XdEntity> XdQuery<T>.any(node: NodeBase): Boolean = query(node).isNotEmpty
fun <T : XdEntity> XdQuery<T>.none(): Boolean = isEmpty
fun <T : XdEntity> XdQuery<T>.first(): T = asSequence().first()
fun <T : XdEntity> XdQuery<T>.first(node: NodeBase): T = query(node).first()
fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = asSequence().firstOrNull()
fun <T : XdEntity> XdQuery<T>.firstOrNull(node: NodeBase): T? = query(node).firstOrNull()
fun <T : XdEntity> XdQuery<T>.singleOrNull(): T? = asSequence().toList().singleOrNull()
infix fun <T : XdEntity> XdQuery<T>.contains(entity: T?): Boolean = entity != null && entities().any { it == entity.entity }

infix fun <T : XdEntity> XdQuery<T>.union(other: XdQuery<T>): XdQuery<T> = XdQueryImpl(entityType) { (entities() + other.entities()).distinct() }
infix fun <T : XdEntity> XdQuery<T>.intersect(other: XdQuery<T>): XdQuery<T> = XdQueryImpl(entityType) { other.entities().toHashSet().let { o -> entities().filter { it in o } } }
infix fun <T : XdEntity> XdQuery<T>.exclude(other: XdQuery<T>): XdQuery<T> = XdQueryImpl(entityType) { other.entities().toHashSet().let { o -> entities().filter { it !in o } } }
operator fun <T : XdEntity> XdQuery<T>.plus(other: XdQuery<T>): XdQuery<T> = union(other)
operator fun <T : XdEntity> XdQuery<T>.minus(other: XdQuery<T>): XdQuery<T> = exclude(other)

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> XdQuery<T>.sortedBy(property: KProperty1<T, *>, asc: Boolean = true): XdQuery<T> = XdQueryImpl(entityType) {
    val comparator = compareBy<Entity, Comparable<Any>?>(nullsFirst()) { e ->
        when (val value = property.get(e.toXd())) {
            is XdEntity -> value.xdId as Comparable<Any>
            else -> value as Comparable<Any>?
        }
    }
    entities().sortedWith(if (asc) comparator else comparator.reversed())
}

inline fun <S : XdEntity, reified T : XdEntity> XdQuery<S>.mapDistinct(noinline mapping: (S) -> T?): XdQuery<T> =
        XdQueryImpl(XdModel.typeOf(T::class.java) as XdEntityType<T>) { asSequence().mapNotNull { mapping(it)?.entity }.distinct() }

inline fun <S : XdEntity, reified T : XdEntity> XdQuery<S>.flatMapDistinct(noinline mapping: (S) -> XdQuery<T>): XdQuery<T> =
        XdQueryImpl(XdModel.typeOf(T::class.java) as XdEntityType<T>) { asSequence().flatMap { mapping(it).entities() }.distinct() }

fun <S : XdEntity, T : XdEntity> XdQuery<S>.flatMapDistinct(linkName: String, targetType: XdEntityType<T>): XdQuery<T> =
        XdQueryImpl(targetType) { entities().flatMap { it.getLinks(linkName) }.distinct() }

fun <T : XdEntity> XdQuery<*>.filterIsInstance(entityType: XdEntityType<T>): XdQuery<T> =
        XdQueryImpl(entityType) { entities().filter { XdModel.isSubtype(it.type, entityType.entityType) } }

fun <T : XdEntity> Iterable<T>.asQuery(entityType: XdEntityType<T>): XdQuery<T> = XdQueryImpl(entityType) { map { it.entity }.asSequence() }
fun <T : XdEntity> Sequence<T>.asQuery(entityType: XdEntityType<T>): XdQuery<T> = XdQueryImpl(entityType) { map { it.entity } }

fun <T : XdEntity> XdEntityType<T>.emptyQuery(): XdQuery<T> = XdQueryImpl(this) { emptySequence() }
@JvmName("entitiesAsQuery")
fun <T : XdEntity> Iterable<Entity>.asQuery(entityType: XdEntityType<T>): XdQuery<T> = XdQueryImpl(entityType) { asSequence() }
