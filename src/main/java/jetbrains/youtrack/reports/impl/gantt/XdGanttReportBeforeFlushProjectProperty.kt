/*
 * Maps a project custom field to its project, as a reusable function object.
 */
package jetbrains.youtrack.reports.impl.gantt

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdProject

internal object XdGanttReportBeforeFlushProjectProperty : (XdProjectCustomField) -> XdProject? {
    override fun invoke(it: XdProjectCustomField) = it.project
}
