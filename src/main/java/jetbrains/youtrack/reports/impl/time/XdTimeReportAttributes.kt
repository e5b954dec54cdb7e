/*
 * Stores one attribute filter of a time report in the transient store. It holds a required link to
 * a work item attribute prototype, zero or more chosen values, and a flag for matching work items
 * that have no value. The entity checks itself before every flush.
 */
package jetbrains.youtrack.reports.impl.time

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

class XdTimeReportAttributes(entity: Entity) : XdEntity(entity) {

  companion object : XdNaturalEntityType<XdTimeReportAttributes>("TimeReportCustomAttributes", TransientStoreContainer)

  /**
   * Deleting the prototype cascades to this filter, so a filter never outlives its attribute.
   */
  var attribute: XdWorkItemAttributePrototype by xdLink1(XdWorkItemAttributePrototype, onTargetDelete = OnDeletePolicy.CASCADE)
  /**
   * Deleting a referenced value only unlinks it here; if that empties the set while nullValue is
   * false, beforeFlush then removes the whole filter.
   */
  val values by xdLink0_N(XdWorkItemAttributeValue, onTargetDelete = OnDeletePolicy.CLEAR)
  var nullValue: Boolean by xdBooleanProp()

  // An attribute filter with no values that doesn't match empty values filters nothing, so it is dropped
  override fun beforeFlush() {
    if (values.isEmpty && !nullValue) {
      delete()
    }
  }
}
