// Stand-in of the YouTrack host for the reports module: narrows a query to what a user may read.
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import kotlinx.dnq.query.asSequence

class Permissions {
    fun <T : XdEntity> apply(user: XdUser, query: XdQuery<T>): XdQuery<T> =
            XdQueryImpl(query.entityType) { query.asSequence().filter { security.isAccessible(it, Operation.READ, user) }.map { it.entity } }
}

val permissions = Permissions()
