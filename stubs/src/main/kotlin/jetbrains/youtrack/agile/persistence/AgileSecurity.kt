// Stand-in of the YouTrack host for the reports module: who may read an agile board.
package jetbrains.youtrack.agile.persistence

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/** A board is readable by its owner and by users who can read every one of its projects. */
@Component
class AgileSecurity : PerTypeEntitySecurity<XdAgile> {
    override val xdEntityType get() = XdAgile

    override fun isAccessible(xdEntity: XdAgile, operation: Operation, user: XdUser): Boolean =
        xdEntity.owner == user || xdEntity.projects.asSequence().all { security.hasPermission(user, Permission.READ_PROJECT_BASIC, it) }
}
