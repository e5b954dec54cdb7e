// Stand-in of the YouTrack host for the reports module: a plug-in resource under `/api/users/{id}/{path}` (or `/api/users/me/{path}` for `PluginResource<Me>`).
package jetbrains.charisma.plugin

import jetbrains.charisma.persistence.user.User

interface PluginResource<T : User> {
    val path: String

    /** The resource for the user; a [jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource] is served as a sequence. */
    fun invoke(item: T): Any
}
