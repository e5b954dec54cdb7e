// Stand-in of the YouTrack host for the reports module: the user a query is parsed and run for.
package jetbrains.youtrack.api.context

import jetbrains.youtrack.core.persistent.user.XdUser

interface ISearchContext {
    val user: XdUser

    /** The projects the query is run in, when the caller narrows them. */
    var contextFolders: Iterable<jetbrains.youtrack.core.persistent.issue.XdProject>?
}
