// Stand-in of the YouTrack host for the reports module: sign-in checks and the project bean of the old (webr) REST.
package jetbrains.charisma.rest

import javax.ws.rs.WebApplicationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.loggedInUserOrNull
import kotlinx.dnq.toXd

/** A webr resource whose unsigned requests are sent to sign in; the stand-in answers them 401 (see [IsLoggedInSecurityConstraint]). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RedirectUnauthorized

object IsLoggedInSecurityConstraint {
    /** Refuses the request with 401 when nobody is signed in. */
    fun check() {
        if (loggedInUserOrNull == null) throw WebApplicationException("Sign in first", 401)
    }
}

/** A project as the old REST shows it. */
class ProjectShort(entity: Entity) {
    private val project = entity.toXd<XdProject>()
    val shortName: String = project.shortName
    val name: String = project.name
}
