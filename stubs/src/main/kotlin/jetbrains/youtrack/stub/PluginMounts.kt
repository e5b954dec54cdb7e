// Stand-in of the YouTrack host for the reports module: the mount points of plug-in resources (`/api/users/{id}/…`, `/api/agiles/{id}/…`).
package jetbrains.youtrack.stub

import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.Me
import jetbrains.charisma.plugin.PluginResource
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.EntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.agile.persistence.XdAgile
import jetbrains.youtrack.agile.settings.Agile
import jetbrains.youtrack.agile.settings.AgilePlugin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.springframework.context.ApplicationContext
import org.springframework.core.ResolvableType

@Suppress("UNCHECKED_CAST")
private fun served(resource: Any): Any = when (resource) {
    is RootEntitySequenceResource<*> -> EntitySequenceResource(resource as RootEntitySequenceResource<Entity>)
    is Entity -> object : RootSequenceElementResource<Entity>(resource, null), DelegateBasedSubResourceGetter<Entity> {}
    else -> resource
}

/** `/api/users/{id or login or me}/{path}`: the [PluginResource] beans for that kind of user. */
@Path("users")
class UserPluginMounts(private val context: ApplicationContext) {
    @Path("{user}/{path}")
    @Suppress("UNCHECKED_CAST")
    fun plugin(@PathParam("user") user: String, @PathParam("path") path: String): Any {
        val me = user == "me"
        val xdUser = if (me) loggedInUser else
            runCatching { XdUser.findById(user) }.getOrNull() ?: XdUser.filter { it.login eq user }.firstOrNull() ?: throw NotFoundException()
        val plugin = context.getBeansOfType(PluginResource::class.java).values.firstOrNull {
            val item = ResolvableType.forClass(it.javaClass).`as`(PluginResource::class.java).getGeneric(0).resolve()
            it.path == path && (item == Me::class.java) == me
        } as PluginResource<User>? ?: throw NotFoundException()
        val item = XodusDatabase.wrap(if (me) Me::class.java else User::class.java, xdUser.entity)
        return served(plugin.invoke(item))
    }
}

/** `/api/agiles/{id}/{name}`: what the [AgilePlugin] bean of that name gives for a board the user can see. */
@Path("agiles")
class AgilePluginMounts(private val context: ApplicationContext) {
    @Path("{id}/{name}")
    fun plugin(@PathParam("id") id: String, @PathParam("name") name: String): Any {
        val agile = runCatching { XdAgile.findById(id) }.getOrNull()?.let { XodusDatabase.wrap(Agile::class.java, it.entity) }
                ?.takeIf { it.canAccess() } ?: throw NotFoundException()
        val plugin = context.getBeansOfType(AgilePlugin::class.java).values.firstOrNull { it.name == name } ?: throw NotFoundException()
        return served(plugin[agile])
    }
}
