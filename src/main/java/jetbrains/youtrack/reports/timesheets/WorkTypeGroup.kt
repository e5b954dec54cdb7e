/*
 * Wraps one work item type as a group key, compared through data class equality.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

data class WorkTypeGroup(val workType: XdWorkItemType)
