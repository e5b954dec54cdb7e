/*
 * Describes a filter on one work item attribute: its prototype, a query of attribute values, and a
 * Boolean flag named nullValue.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlinx.dnq.query.XdQuery

interface WorkItemAttributesFilter {
    val attribute: XdWorkItemAttributePrototype

    val values: XdQuery<XdWorkItemAttributeValue>

    val nullValue: Boolean
}
