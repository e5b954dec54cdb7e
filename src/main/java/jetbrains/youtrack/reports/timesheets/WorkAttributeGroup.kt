/*
 * Wraps one work item attribute value as a group key, compared through data class equality.
 */
package jetbrains.youtrack.reports.timesheets

import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

data class WorkAttributeGroup(val workAttribute: XdWorkItemAttributeValue)
