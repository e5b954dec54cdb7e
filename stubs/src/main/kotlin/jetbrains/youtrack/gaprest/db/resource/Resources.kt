// Stand-in of the YouTrack host for the reports module: the gap resource over all entities of a stored type (list, create, element).
package jetbrains.youtrack.gaprest.db.resource

import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.SecurityFilter
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.gap.resource.json.GapClasses
import jetbrains.gap.resource.json.GapJson
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence

abstract class XodusRootEntitySequenceResource<T : XdEntity>(
        val database: XodusDatabase,
        val entityType: XdEntityType<T>,
        val securityFilter: SecurityFilter
) {
    open fun getAll(): Sequence<DatabaseEntity> = entityType.all().asSequence().map { it.toKt() }

    open fun getElementResource(element: DatabaseEntity): Any =
            object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {}

    /** Checked before reading (list, element). */
    open fun assertAccess() {}

    /** Checked before creating, updating or deleting. */
    open fun assertUpdateAccess() {}

    private val typeMapping: TypeMapping?
        get() = ServiceLocator.applicationContext?.getBeansOfType(TypeMapping::class.java)?.values
                ?.firstOrNull { it.baseEntityType.entityType == entityType.entityType }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun list(@QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): List<DatabaseEntity> {
        assertAccess()
        val accessible = getAll().filter { securityFilter.accept(it) }.drop(skip ?: 0)
        return (if (top != null && top >= 0) accessible.take(top) else accessible).toList()
    }

    /** Creates the entity type that stands for the body's `$type` class, then runs its `updateFrom` with the body. */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun create(body: String): DatabaseEntity {
        assertUpdateAccess()
        val mapping = typeMapping
        val baseType = mapping?.baseType ?: GapClasses.forEntityType(entityType.entityType)
                ?: throw IllegalStateException("No REST class for ${entityType.entityType}")
        val that = GapJson.readEntity(GapJson.mapper.readTree(body), baseType) as DatabaseEntity
        if (mapping != null && that.javaClass !in mapping.allTypes) throw BadRequestException("Unknown type ${that.javaClass.simpleName}")
        val created = XodusDatabase.wrap(that.javaClass, XodusDatabase.entityTypeOf(that.javaClass).new().entity)
        created.updateFrom(that)
        flush()
        return created
    }

    @Path("{id}")
    fun element(@PathParam("id") id: String): Any {
        assertAccess()
        val element = runCatching { entityType.findById(id) }.getOrNull()?.toKt()?.takeIf { securityFilter.accept(it) }
                ?: throw NotFoundException("${entityType.entityType} $id not found")
        return getElementResource(element)
    }
}

/** Creates an element of a sequence resource from a detached object. */
interface XodusEntityCreator {
    fun <V : DatabaseEntity> doCreate(value: V): V = value.save()
}

/** Marks a link whose target is a child entity of the owner, created and deleted with it. */
class ChildEntityResourceFactory

/** Marks a link whose target is the owner's parent. */
class ChildLinkResourceFactory
