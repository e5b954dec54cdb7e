// Stand-in of the YouTrack host for the reports module: a gap resource over a sequence of entities that a plug-in gives.
package jetbrains.gap.resource.components.impl.entity

import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.gap.resource.json.GapJson
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusEntityCreator
import kotlin.reflect.KClass

interface RootEntitySequenceResource<T : Entity> {
    val baseType: KClass<out T>
    val all: Sequence<T>

    /** `$top` when the request gives none. */
    val defaultTopValue: Int get() = 100

    fun getElementResource(element: T): Any
    fun assertUpdateAccess() {}
    fun assertDeleteAccess(entity: T?) {}
    fun doDelete(entity: T) {
        (entity as DatabaseEntity).delete()
    }
}

/** Serves a [RootEntitySequenceResource]: GET lists, POST creates (an [XodusEntityCreator]), PUT replaces (a [SequenceReplacer]). */
@Suppress("UNCHECKED_CAST")
class EntitySequenceResource(private val resource: RootEntitySequenceResource<Entity>) {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun list(@QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): List<Entity> =
            resource.all.filter { defaultSecurityFilter.accept(it) }.drop(skip ?: 0).take(top ?: resource.defaultTopValue).toList()

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun create(body: String): Entity {
        val creator = resource as? XodusEntityCreator ?: throw NotFoundException()
        resource.assertUpdateAccess()
        val created = creator.doCreate(GapJson.readEntity(GapJson.mapper.readTree(body), resource.baseType.java) as DatabaseEntity)
        flush()
        return created
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun replace(body: String): List<Entity> {
        val replacer = resource as? SequenceReplacer<Entity> ?: throw NotFoundException()
        replacer.assertReplaceAccess()
        val values = GapJson.mapper.readTree(body).map { GapJson.readEntity(it, resource.baseType.java) }
        return replacer.doSet(values).toList().also { flush() }
    }

    @Path("{id}")
    fun element(@PathParam("id") id: String): Any {
        val element = resource.all.firstOrNull { it.id == id && defaultSecurityFilter.accept(it) } ?: throw NotFoundException()
        return resource.getElementResource(element)
    }
}
