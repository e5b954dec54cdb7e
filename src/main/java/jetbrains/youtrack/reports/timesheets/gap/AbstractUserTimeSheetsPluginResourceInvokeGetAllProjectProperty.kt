/*
 * Maps a project pin to its project, which may be null, when collecting distinct pinned projects.
 */
package jetbrains.youtrack.reports.timesheets.gap

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin

internal object AbstractUserTimeSheetsPluginResourceInvokeGetAllProjectProperty : (XdProjectPin) -> XdProject? {
    override fun invoke(it: XdProjectPin): XdProject? {
        return it.project
    }
}
