// Stand-in of the YouTrack host for the reports module: finding, saving and linking gap entities.
package jetbrains.youtrack.gaprest.db.util

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.asSequence
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** A gap entity over an enum entity: its id is the constant's name. */
abstract class EnumXdEntity : DatabaseEntity() {
    val name: String get() = (xdEntity as XdEnumEntity).name
    override val id: String get() = if (gapStoredEntity != null) name else super.id

    /** The stored property that holds the constant's name. */
    protected val enumConstantName: String get() = XdEnumEntity.ENUM_CONST_NAME_FIELD

    @Suppress("UNCHECKED_CAST")
    protected fun <T> getRequiredProperty(name: String): T = entity.getProperty(name) as T? ?: throw IllegalStateException("$name is not set")
}

/**
 * The stored entity a detached object names: by `id` (an entity id, or the constant's name for enums),
 * else the one entity of its type whose properties equal the other values sent (e.g. `{"login": "root"}`).
 */
@Suppress("UNCHECKED_CAST")
fun <T : DatabaseEntity> T.find(): T {
    if (gapStoredEntity != null) return this
    val type = XodusDatabase.entityTypeOf(javaClass)
    val id = sentValues["id"] as String?
    val found: XdEntity? = when {
        type is XdEnumEntityType<*> && id != null && type.values.any { it.name == id } -> type.get(id)
        id != null -> runCatching { type.findById(id) }.getOrNull()
        else -> {
            val keys = sentValues.filterValues { it is String || it is Number || it is Boolean }
            if (keys.isEmpty()) null else type.all().asSequence().singleOrNull { xd ->
                keys.all { (k, v) -> (if (xd is XdEnumEntity && k == "name") xd.name else xd.entity.getProperty(k)) == v }
            }
        }
    }
    found ?: throw NotFoundException("${javaClass.simpleName} ${id ?: sentValues} not found")
    return XodusDatabase.wrap(javaClass, found.entity)
}

/** [find], and the found entity must be accessible to the user. */
fun <T : DatabaseEntity> T.findSecured(): T = find().also {
    if (!it.accessible()) throw ForbiddenException("${javaClass.simpleName} ${it.id} is not accessible")
}

/** Stores a detached object as a new entity of its type, filled by its `updateFrom`. */
fun <T : DatabaseEntity> T.save(): T {
    if (gapStoredEntity != null) return this
    val created = XodusDatabase.entityTypeOf(javaClass).new()
    return XodusDatabase.wrap(javaClass, created.entity).also { it.updateFrom(this) }
}

/** The stored entity a detached object names by id, else a new one made by [create]. */
fun <T : DatabaseEntity> T.findOrCreate(create: (T) -> T = { it.save() }): T =
        if (gapStoredEntity != null || sentValues["id"] != null) find() else create(this)

/** Saves [child] as a new entity whose [parentProperty] is [parent]. */
fun <C : DatabaseEntity, P : DatabaseEntity> saveChild(child: C, parent: P, parentProperty: KMutableProperty1<C, P?>): C {
    val created = XodusDatabase.wrap(child.javaClass, XodusDatabase.entityTypeOf(child.javaClass).new().entity)
    parentProperty.set(created, parent)
    created.updateFrom(child)
    return created
}

/** Links the entity that [that] names under the property, when [that] provides it. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity, V : DatabaseEntity> T.applyLink(that: Entity, property: KMutableProperty1<T, V?>) {
    if (that.provides(property)) property.set(this, property.get(that as T)?.find())
}

fun <V : DatabaseEntity> Entity.applyLink(that: Entity, property: KMutableProperty0<V?>) {
    if (!that.provides(property)) return
    val member = that::class.members.first { it.name == property.name } as KProperty1<Entity, V?>
    property.set(member.get(that)?.find())
}

/** Updates the nested entity from the one [that] sent, stores it when there is none yet, removes it when null was sent. */
@Suppress("UNCHECKED_CAST")
fun <T : Entity, V : DatabaseEntity> T.saveOrUpdate(that: Entity, property: KMutableProperty1<T, V?>) {
    if (!that.provides(property)) return
    val sent = property.get(that as T)
    val current = property.get(this)
    when {
        sent == null -> {
            property.set(this, null)
            current?.delete()
        }
        current != null -> current.updateFrom(sent)
        else -> property.set(this, sent.save())
    }
}

/** The stored entity as its gap class, by the type mappings (e.g. reports) or by the gap class over its entity type. */
fun XdEntity.toKt(): DatabaseEntity {
    val mappings = ServiceLocator.applicationContext?.getBeansOfType(TypeMapping::class.java)?.values.orEmpty()
    mappings.firstOrNull { XdModel.isSubtype(entity.type, it.baseEntityType.entityType) }?.let { return it.wrap(entity) }
    val gapClass = jetbrains.gap.resource.json.GapClasses.forEntityType(entity.type)
            ?: throw IllegalArgumentException("No REST class for ${entity.type}")
    return XodusDatabase.wrap(gapClass, entity)
}
