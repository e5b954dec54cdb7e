// Stand-in of the YouTrack host for the reports module: a bean told before a project is deleted.
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectDeleteHandler {
    fun handleDelete(project: XdProject)
}
