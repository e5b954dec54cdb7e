// Stand-in of the YouTrack host for the reports module: makes search contexts.
package jetbrains.youtrack.context

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.user.XdUser

class ContextFactory {
    fun createSearchContext(user: XdUser): ISearchContext = object : ISearchContext {
        override val user = user
        override var contextFolders: Iterable<jetbrains.youtrack.core.persistent.issue.XdProject>? = null
    }
}

val contextFactory = ContextFactory()
