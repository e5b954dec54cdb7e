// Stand-in of the YouTrack host for the reports module: the user a query is parsed and run for.
package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.user.XdUser

interface ISearchContext {
    val user: XdUser
}
