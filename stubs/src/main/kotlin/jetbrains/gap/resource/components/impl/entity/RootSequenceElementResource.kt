// Stand-in of the YouTrack host for the reports module: one element of a gap resource (GET, POST, DELETE, sub-resources).
package jetbrains.gap.resource.components.impl.entity

import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityGetterResource
import jetbrains.gap.resource.components.hasOwnResourceMethods
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.json.GapJson
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource

open class RootSequenceElementResource<T : Entity>(val entity: T, val parent: Any?) {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): Any = entity

    /** Updates the element from the body (a detached object of its class), as its `updateFrom` says. */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun update(body: String): Any {
        (parent as? XodusRootEntitySequenceResource<*>)?.assertUpdateAccess()
        if (!entity.canUpdate()) throw ForbiddenException("${entity.javaClass.simpleName} ${entity.id} cannot be updated")
        entity.updateFrom(GapJson.readEntity(GapJson.mapper.readTree(body), entity.javaClass))
        flush()
        return entity
    }

    @DELETE
    @Suppress("UNCHECKED_CAST")
    fun delete(): Response {
        (parent as? RootEntitySequenceResource<Entity>)?.let {
            it.assertDeleteAccess(entity)
            it.doDelete(entity)
            flush()
            return Response.ok().build()
        }
        (parent as? XodusRootEntitySequenceResource<*>)?.assertUpdateAccess()
        if (!entity.canUpdate()) throw ForbiddenException("${entity.javaClass.simpleName} ${entity.id} cannot be deleted")
        (entity as? DatabaseEntity ?: throw NotFoundException()).delete()
        flush()
        return Response.ok().build()
    }

    @Path("{field}")
    fun subResource(@PathParam("field") path: String): Any {
        val getter = this as? DelegateBasedSubResourceGetter<*> ?: throw NotFoundException()
        return getter.doGetSubResource(path).let { if (it is EntityGetter<*> && !hasOwnResourceMethods(it.javaClass)) EntityGetterResource(it) else it }
    }
}
