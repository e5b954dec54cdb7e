// Stand-in of the YouTrack host for the reports module: gap entities over stored entities, and their wrapping.
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.toXd
import jetbrains.youtrack.gaprest.db.util.toKt
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.jvmErasure

/** A gap entity over a stored entity; one made from a request body has no stored entity until it is saved. */
abstract class DatabaseEntity : jetbrains.gap.resource.Entity() {
    internal var gapStoredEntity: Entity? = null

    open val entity: Entity
        get() = gapStoredEntity ?: throw IllegalStateException("${javaClass.simpleName} is not stored")

    open val xdEntity: XdEntity get() = entity.toXd()

    /** The stored entity's id; for a detached object the id its request sent, or "" for a new one. */
    override val id: String get() = gapStoredEntity?.toIdString() ?: super.id ?: ""

    fun delete() {
        xdEntity.delete()
    }

    override fun equals(other: Any?) = other is DatabaseEntity && gapStoredEntity != null && other.gapStoredEntity == gapStoredEntity
    override fun hashCode() = gapStoredEntity?.hashCode() ?: System.identityHashCode(this)
}

/** The store of the gap resources: wraps stored entities into gap classes. */
object XodusDatabase {
    fun <T : DatabaseEntity> wrap(clazz: Class<out T>, entity: Entity): T =
            clazz.getDeclaredConstructor().also { it.isAccessible = true }.newInstance().also { it.gapStoredEntity = entity }

    fun <T : DatabaseEntity> wrap(clazz: KClass<T>, entity: Entity, vararg args: Any?): T {
        if (args.isEmpty()) return wrap(clazz.java, entity)
        val constructor = clazz.constructors.first { it.parameters.size == args.size }
        return constructor.call(*args).also { it.gapStoredEntity = entity }
    }

    /** The entity type a gap class stands for: the type of its `xdEntity`. */
    fun entityTypeOf(clazz: Class<*>): XdEntityType<XdEntity> {
        val xdClass = clazz.kotlin.memberProperties.firstOrNull { it.name == "xdEntity" }?.returnType?.jvmErasure?.java
        @Suppress("UNCHECKED_CAST")
        return xdClass?.let { XdModel.typeOf(it) } as XdEntityType<XdEntity>?
                ?: throw IllegalArgumentException("${clazz.simpleName} names no stored entity type")
    }
}

/** The entity of that id in [store] as the gap class [clazz]; a missing one was removed. */
fun <T : DatabaseEntity> find(store: MemoryStore, clazz: Class<T>, id: String): T =
        XodusDatabase.wrap(clazz, store.findById(id) ?: throw EntityRemovedInDatabaseException(clazz.simpleName, id))

/** The entities linked from [source] by the link [name], as a changeable collection of gap objects. */
open class LinkDatabaseEntities<Source : DatabaseEntity, Target : DatabaseEntity>(
        val source: Source, val name: String, val entityType: Class<out Target>?) : AbstractMutableCollection<Target>() {
    open val iterable: Iterable<Entity> get() = source.entity.getLinks(name)

    @Suppress("UNCHECKED_CAST")
    private fun wrap(e: Entity): Target = entityType?.let { XodusDatabase.wrap(it, e) }
            ?: e.toXd<XdEntity>().toKt() as Target

    override val size: Int get() = iterable.count()

    override fun iterator(): MutableIterator<Target> {
        val it = iterable.toList().iterator()
        return object : MutableIterator<Target> {
            var last: Entity? = null
            override fun hasNext() = it.hasNext()
            override fun next() = it.next().also { last = it }.let { wrap(it) }
            override fun remove() {
                source.entity.deleteLink(name, last!!)
            }
        }
    }

    override fun add(element: Target): Boolean = source.entity.addLink(name, element.entity)
}
