/*
 * Adapts a stored filter to WorkItemAttributesFilter through an anonymous object whose properties
 * capture attribute, values and nullValue once, when the adapter is built.
 */
@file:JvmName("XdTimeReportAttributesKt")

package jetbrains.youtrack.reports.impl.time

fun XdTimeReportAttributes.asWorkItemFilter(): WorkItemAttributesFilter {
  val self = this;
  return object : WorkItemAttributesFilter {
    override val attribute = self.attribute
    override val values = self.values
    override val nullValue = self.nullValue
  }
}
