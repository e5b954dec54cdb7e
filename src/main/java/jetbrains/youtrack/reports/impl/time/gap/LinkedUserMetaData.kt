/*
 * Exposes a user linked from a time report as read-only metadata. The ring id, visible name,
 * postfix and avatar URL are read from the wrapped JSON object, which is kept out of
 * serialization.
 */
package jetbrains.youtrack.reports.impl.time.gap

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.reports.impl.time.LinkedUserMetaJson

open class LinkedUserMetaData(@field:JsonIgnore val user: LinkedUserMetaJson) : DelegateProvider<LinkedUserMetaData>() {
    override val id = "user_meta"

    open val ringId by readOnlyDelegate { user.ringId }
    open val visibleName by readOnlyDelegate { user.visibleName }
    open val postfix by readOnlyDelegate { user.postfix }
    open val avatarUrl by readOnlyDelegate { user.avatarUrl }

    // False when the linked user can't be resolved
    open val canReadProfile: Boolean
        get() {
            // The check uses the currently logged-in user, so the same report can answer
            // differently for each viewer.
            return hubUuidResolver.resolveUser(user.ringId)?.isAccessible(Operation.READ, loggedInUser) ?: false
        }

    /**
     * The metadata object itself has no permission check, and only canReadProfile depends on the
     * viewer.
     */
    override fun isAccessible() = true
}
