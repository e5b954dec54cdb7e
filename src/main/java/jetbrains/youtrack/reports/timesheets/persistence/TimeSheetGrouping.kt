/*
 * Holds the grouping choices for a timesheet: a custom field prototype with its presentation text,
 * a time-report group type and a work item attribute prototype.
 */
package jetbrains.youtrack.reports.timesheets.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.reports.impl.time.XdTimeReportGroupType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype

/**
 * Every property is nullable, and groupByWorkAttribute defaults to null so callers may leave it
 * out.
 */
class TimeSheetGrouping(val groupBy: XdCustomFieldPrototype?, val groupByPresentation: String?, val anotherGroupBy: XdTimeReportGroupType?, val groupByWorkAttribute: XdWorkItemAttributePrototype? = null)
