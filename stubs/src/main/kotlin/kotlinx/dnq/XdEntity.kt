// Stand-in of the YouTrack host for the reports module: entities, entity types and the model of the in-memory store.
package kotlinx.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.query
import kotlinx.dnq.store.MemoryStore
import kotlinx.dnq.store.container.StoreContainer
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.jvmErasure

abstract class XdEntity(val entity: Entity) {
    val entityId get() = entity.id
    val xdId: String get() = entity.toIdString()
    val isNew: Boolean get() = MemoryStore.currentTransaction?.isNew(entity) ?: false
    val isRemoved: Boolean get() = entity.removed

    open fun constructor() {}
    open fun beforeFlush() {}

    open fun delete() {
        entity.delete()
    }

    override fun equals(other: Any?) = other is XdEntity && other.entity == entity
    override fun hashCode() = entity.hashCode()
    override fun toString() = entity.toString()
}

/** The companion of an entity class: its type name and the queries over its entities. */
abstract class XdEntityType<out T : XdEntity>(val storeContainer: StoreContainer) {
    abstract val entityType: String

    /** The entity class whose companion this is. */
    val entityClass: Class<*> get() = javaClass.enclosingClass ?: javaClass

    open val compositeIndices: List<List<KProperty1<*, *>>> get() = emptyList()

    fun all(): XdQuery<T> = XdQueryImpl(this) { MemoryStore.getAll(entityType) }

    fun query(node: NodeBase): XdQuery<T> = all().query(node)

    @Suppress("UNCHECKED_CAST")
    fun wrap(entity: Entity): T = XdModel.wrap(entity) as T

    fun findById(id: String): T = MemoryStore.findById(id)?.takeIf { XdModel.isSubtype(it.type, entityType) }?.let { wrap(it) }
            ?: throw jetbrains.exodus.entitystore.EntityRemovedInDatabaseException(entityType, id)

    fun new(init: T.() -> Unit = {}): T {
        val xd = wrap(MemoryStore.newEntity(entityType))
        xd.constructor()
        xd.init()
        return xd
    }
}

open class XdNaturalEntityType<out T : XdEntity>(entityTypeName: String? = null, storeContainer: StoreContainer) : XdEntityType<T>(storeContainer) {
    override val entityType: String = entityTypeName ?: javaClass.enclosingClass.simpleName.removePrefix("Xd")

    init {
        XdModel.register(this)
    }
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    val name: String get() = entity.getProperty(ENUM_CONST_NAME_FIELD) as String

    companion object {
        const val ENUM_CONST_NAME_FIELD = "__ENUM_CONST_NAME__"
    }
}

/** An enum entity type: one stored entity per constant, made the first time it is read. */
open class XdEnumEntityType<out T : XdEnumEntity>(entityTypeName: String? = null, storeContainer: StoreContainer) : XdNaturalEntityType<T>(entityTypeName, storeContainer) {
    private val constNames = ArrayList<String>()
    private val initializers = HashMap<String, T.() -> Unit>()

    val values: List<T> get() = constNames.map { get(it) }

    /**
     * In this stub, an enum entity is made in its own transaction the first time its constant is
     * read, while Xodus-DNQ makes every constant's entity when the store's metadata is
     * initialised.
     */
    fun get(name: String): T {
        val existing = MemoryStore.getAll(entityType).firstOrNull { it.getProperty(XdEnumEntity.ENUM_CONST_NAME_FIELD) == name }
        if (existing != null) return wrap(existing)
        return MemoryStore.transactional {
            val created = wrap(MemoryStore.newEntity(entityType))
            created.entity.setProperty(XdEnumEntity.ENUM_CONST_NAME_FIELD, name)
            initializers[name]?.invoke(created)
            created
        }
    }

    fun enumField(init: T.() -> Unit): kotlin.properties.PropertyDelegateProvider<Any?, kotlin.properties.ReadOnlyProperty<Any?, T>> =
            kotlin.properties.PropertyDelegateProvider { _, property ->
                constNames += property.name
                initializers[property.name] = init
                kotlin.properties.ReadOnlyProperty { _, _ -> get(property.name) }
            }
}

class XdHierarchyNode(val entityType: XdEntityType<*>)

/** Every entity type, by name; their properties, found on a prototype instance of each entity class. */
object XdModel {
    private val types = LinkedHashMap<String, XdEntityType<*>>()
    private val metas = HashMap<String, List<PropertyMeta>>()

    fun register(type: XdEntityType<*>) = synchronized(types) { types[type.entityType] = type }

    /** Registers the entity types of every entity class in the packages (their companions register themselves). */
    fun scanJavaClasspath(vararg packages: String) {
        val scanner = object : org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider(false) {
            override fun isCandidateComponent(beanDefinition: org.springframework.beans.factory.annotation.AnnotatedBeanDefinition) = true
        }
        scanner.addIncludeFilter(org.springframework.core.type.filter.AssignableTypeFilter(XdEntity::class.java))
        packages.flatMap { scanner.findCandidateComponents(it) }.forEach { typeOf(Class.forName(it.beanClassName)) }
    }

    operator fun get(entityType: String): XdHierarchyNode? = synchronized(types) { types[entityType] }?.let { XdHierarchyNode(it) }

    val entityTypes: List<XdEntityType<*>> get() = synchronized(types) { types.values.toList() }

    fun typeOf(kClass: Class<*>): XdEntityType<*>? = entityTypes.firstOrNull { it.entityClass == kClass }
            ?: runCatching { kClass.getField("Companion").get(null) as? XdEntityType<*> }.getOrNull()

    /** The entity type of a property's value, or of the elements of a query-valued property. */
    @Suppress("UNCHECKED_CAST")
    fun <V : XdEntity> typeOfProperty(property: KProperty1<*, *>): XdEntityType<V> {
        val returnType = property.returnType
        val kClass = if (XdQuery::class.java.isAssignableFrom(returnType.jvmErasure.java)) returnType.arguments[0].type!!.jvmErasure else returnType.jvmErasure
        return typeOf(kClass.java) as XdEntityType<V>
    }

    fun superType(type: XdEntityType<*>): XdEntityType<*>? {
        var c: Class<*>? = type.entityClass.superclass
        while (c != null && XdEntity::class.java.isAssignableFrom(c)) {
            typeOf(c)?.let { return it }
            c = c.superclass
        }
        return null
    }

    fun isSubtype(type: String, ofType: String): Boolean {
        if (type == ofType) return true
        var t = this[type]?.entityType
        while (t != null) {
            if (t.entityType == ofType) return true
            t = superType(t)
        }
        return false
    }

    fun wrap(entity: Entity): XdEntity? {
        val type = this[entity.type]?.entityType ?: return null
        return type.entityClass.getConstructor(Entity::class.java).newInstance(entity) as XdEntity
    }

    /** Delegated extension properties, by the class they extend. */
    private val extensionMetas = ArrayList<Pair<Class<*>, PropertyMeta>>()

    fun registerExtension(receiver: Class<*>, meta: PropertyMeta) = synchronized(metas) {
        extensionMetas += receiver to meta
        metas.clear()
    }

    /** The delegated properties of a concrete entity type (and of its super classes). */
    fun metaOf(type: String): List<PropertyMeta> = synchronized(metas) {
        metas.getOrPut(type) {
            val entityClass = this[type]?.entityType?.entityClass
            if (entityClass == null || Modifier.isAbstract(entityClass.modifiers)) emptyList()
            else PropertyMeta.collect { entityClass.getConstructor(Entity::class.java).newInstance(Entity(type, jetbrains.exodus.entitystore.EntityId(-1, -1))) } +
                    extensionMetas.filter { it.first.isAssignableFrom(entityClass) }.map { it.second }
        }
    }

    fun linkMeta(type: String, dbName: String): PropertyMeta? = metaOf(type).firstOrNull { it.isLink && it.dbName == dbName }

    /** The meta of a property, declared by [owner] or one of its super classes, found on any concrete subclass. */
    fun metaOf(owner: Class<*>, propertyName: String): PropertyMeta? =
            entityTypes.filter { owner.isAssignableFrom(it.entityClass) }
                    .sortedBy { if (it.entityClass == owner) 0 else 1 }
                    .firstNotNullOfOrNull { t -> metaOf(t.entityType).firstOrNull { it.name == propertyName } }
}

/** What a delegate tells the store about its property. */
class PropertyMeta(
        val name: String,
        val dbName: String,
        val isLink: Boolean,
        val required: Boolean = false,
        val many: Boolean = false,
        val onDelete: kotlinx.dnq.link.OnDeletePolicy = kotlinx.dnq.link.OnDeletePolicy.FAIL,
        val onTargetDelete: kotlinx.dnq.link.OnDeletePolicy = kotlinx.dnq.link.OnDeletePolicy.FAIL,
        val isChild: Boolean = false,
        val isParent: Boolean = false,
        opposite: (() -> String?)? = null
) {
    val oppositeDbName: String? by lazy { opposite?.invoke() }

    companion object {
        private val collector = ThreadLocal<MutableList<PropertyMeta>?>()

        fun collect(instantiate: () -> Any): List<PropertyMeta> {
            val list = ArrayList<PropertyMeta>()
            val outer = collector.get()
            collector.set(list)
            try {
                instantiate()
            } finally {
                collector.set(outer)
            }
            return list
        }

        fun offer(meta: () -> PropertyMeta) {
            collector.get()?.add(meta())
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = XdModel.wrap(this) as T
