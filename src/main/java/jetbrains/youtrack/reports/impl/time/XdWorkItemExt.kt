/*
 * Narrows a lazy sequence of issue work items by work type and by attribute filters; in each
 * filter an empty value set with the null flag keeps only null values, and an empty set without it
 * keeps everything.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty

fun Sequence<XdIssueWorkItem>.filterByWorkTypes(workTypes: XdQuery<XdWorkItemType>, nullWorkType: Boolean): Sequence<XdIssueWorkItem> =
  if (!workTypes.isEmpty()) {
    if (nullWorkType) {
      filter { (workTypes contains it.type) || (it.type == null) }
    } else {
      filter { workTypes contains it.type }
    }
  } else if (nullWorkType) {
    filter { it.type == null }
  } else {
    // With no types and no null flag the sequence passes through unfiltered rather than emptied.
    this
  }

/**
 * Each filter wraps the previous sequence, so an item must pass every filter, and nothing is
 * evaluated until the result is iterated.
 */
fun Sequence<XdIssueWorkItem>.filterByAttributes(attributesWithValues: Sequence<WorkItemAttributesFilter>): Sequence<XdIssueWorkItem> =
  attributesWithValues.fold(this) { acc, attributeFilter ->
    acc.filter { workItem ->
      if (attributeFilter.values.isNotEmpty()) {
        if (attributeFilter.nullValue) {
          // Read once so the null check and the membership test see the same value.
          val value = attributeFilter.attribute.getValue(workItem)
          value == null || attributeFilter.values contains value
        } else {
          attributeFilter.values contains attributeFilter.attribute.getValue(workItem)
        }
      } else if (attributeFilter.nullValue) {
        attributeFilter.attribute.getValue(workItem) == null
      } else {
        true
      }
    }
  }
