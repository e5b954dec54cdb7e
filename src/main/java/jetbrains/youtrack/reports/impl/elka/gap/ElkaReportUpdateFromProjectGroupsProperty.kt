/*
 * A hand-written mutable property reference to ElkaReport.projectGroups whose get and set cast the
 * receiver to ElkaReport and call the property directly.
 */
package jetbrains.youtrack.reports.impl.elka.gap

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to ElkaReport.projectGroups
internal object ElkaReportUpdateFromProjectGroupsProperty : MutablePropertyReference1Impl(
  ElkaReport::class.java, "projectGroups", "getProjectGroups()Ljava/util/Collection;", 0
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as ElkaReport).projectGroups
  }

  /**
   * The element type is not checked at the cast, so a wrongly typed collection fails only later.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ElkaReport).projectGroups = value as Collection<ElkaProjectGroupSettings>
  }
}
